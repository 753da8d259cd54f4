package solmenix;

/**
 * A single instance is its own factory. createItem refills the same labels and returns this, so
 * each call overwrites the previous row's contents.
 */
final class ProfileItem extends unnamed.CompositeItem implements unnamed.ItemFactory {
  private unnamed.ItemField genderLabel;
  private unnamed.ItemField moodLabel;
  private unnamed.ItemField detailLabel;
  private unnamed.ItemField iconLabel;
  private final BrowseScreen screen;

  public ProfileItem(BrowseScreen screen) {
    this.screen = screen;
    this.genderLabel = new unnamed.ItemField("");
    this.moodLabel = new unnamed.ItemField("");
    this.detailLabel = new unnamed.ItemField("");
    this.iconLabel = new unnamed.ItemField("");
    this.add(this.genderLabel);
    unnamed.CompositeItem items = new unnamed.CompositeItem(new unnamed.ItemListDefaults());
    items.add(this.moodLabel);
    items.add(this.detailLabel);
    this.add(items);
  }

  public final unnamed.BaseItem createItem(unnamed.ObjectList itemList, Object source, int index, boolean recycled) {
    PeerInfo info = null;
    // An out-of-range index leaves info null, which yields blank labels and the neutral gender
    // icon.
    if (index >= 0 && index < itemList.size()) {
      info = this.screen.toPeerInfo(source);
    }

    String text = "";
    if (info == null) {
      this.moodLabel.setText("");
      this.moodLabel.setIcon(null);
      this.detailLabel.setText("");
      this.detailLabel.setIcon(null);
      this.genderLabel.setIcon(this.screen.app.genderNeutralIcon);
    } else {
      this.moodLabel.setText(new StringBuffer().append("  ").append(info.label).toString());
      // gender 1 is male and 2 is female. Any other value gets the neutral icon and no suffix.
      switch (info.gender) {
        case 0: {
          this.genderLabel.setIcon(this.screen.app.genderNeutralIcon);
          break;
        }
        case 1: {
          text = ", Male";
          this.genderLabel.setIcon(this.screen.app.maleIcon);
          break;
        }
        case 2: {
          text = ", Female";
          this.genderLabel.setIcon(this.screen.app.femaleIcon);
          break;
        }
        default: {
          this.genderLabel.setIcon(this.screen.app.genderNeutralIcon);
          break;
        }
      }
      // relation 1 adds MoMate and 2 adds MoFoe. Other values only set the neutral icon.
      switch (info.relation) {
        default: {
          this.moodLabel.setIcon(this.screen.app.moNeutralIcon);
          break;
        }
        case 1: {
          this.moodLabel.setIcon(this.screen.app.momateIcon);
          text = new StringBuffer().append(text).append(", MoMate").toString();
          break;
        }
        case 2: {
          this.moodLabel.setIcon(this.screen.app.moFoeIcon);
          text = new StringBuffer().append(text).append(", MoFoe").toString();
          break;
        }
      }
      // info.mood must index Codec.moodNames or this throws. With gender 1 and relation 2 the text
      // is " <mood name>, Male, MoFoe".
      this.detailLabel.setText(new StringBuffer().append(" ").append(Codec.moodNames[info.mood]).append(text).toString());
      // icons are 18x18 cells laid out side by side in one strip
      int spriteX = 18 * info.mood;
      // Crops only when the strip is wider than one cell. For example, mood 3 crops from x 54.
      if (this.screen.app.moodStrip != null && this.screen.app.moodStrip.getWidth() > 18) {
        this.detailLabel.setIcon(this.screen.app.moodStrip.crop(spriteX, 0,
          18, 18));
      }
    }

    return this;
  }
}
