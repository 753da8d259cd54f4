/*
 * Menu option that calls ProfileEditor.finish on its editor when fired. The image argument is not
 * kept.
 */
package solmenix;

final class ProfileSaveCommand extends unnamed.NamedOption {
  private final ProfileEditor owner;

  ProfileSaveCommand(ProfileEditor screen, String text, unnamed.GfxImage image) {
    super(text, (byte) 0);
    this.owner = screen;
  }

  public final void onEvent(unnamed.Event event) {
    ProfileEditor.finish(this.owner);
  }
}
