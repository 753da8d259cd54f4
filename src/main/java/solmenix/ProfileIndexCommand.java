/*
 * Menu option that passes its fixed index to the screen's setResult when fired, so several options
 * on one screen report which one was chosen.
 */
package solmenix;

final class ProfileIndexCommand extends unnamed.NamedOption {
  private final int index;
  private final MessageScreen screen;

  ProfileIndexCommand(MessageScreen screen, String text, unnamed.GfxImage image, int index) {
    super(text, (byte) 0);
    this.screen = screen;
    this.index = index;
  }

  public final void onEvent(unnamed.Event event) {
    this.screen.setResult(this.index);
  }
}
