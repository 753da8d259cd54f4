/*
 * Builds a profile visibility dialog with one checkbox per Codec.optionNames entry, each ticked
 * when its bit in the incoming mask is set. getSelectedMask turns the checked boxes back into a
 * mask. The title argument appears as wrapped text, while the screen title is fixed.
 */
package solmenix;

import java.util.Enumeration;
import java.util.Vector;

public final class VisibilityScreen extends MessageScreen {
  private Vector items;

  public VisibilityScreen(App parent, String title, int selected) {
    super(parent, "Profile Visibility");
    this.items = new Vector();
    this.addMenuItem("Cancel", parent.cancelIcon, 2, 2);
    this.addMenuItem("Save", parent.confirmIcon, 1, 0);
    this.addWrappedText(title, false);

    for (int i = 0; i < Codec.optionNames.length; i++) {
      unnamed.CheckBoxItem item = new unnamed.CheckBoxItem(Codec.optionNames[i]);
      this.addItem(item);
      // Checkbox i pairs with Codec.optionMasks[i] by position, both here and in getSelectedMask,
      // so the two arrays must line up.
      item.setChecked((selected & Codec.optionMasks[i]) != 0);
      this.items.addElement(item);
    }
  }

  public final int getSelectedMask() {
    int result = 0;
    int index = 0;
    Enumeration enumer = this.items.elements();

    while (enumer.hasMoreElements()) {
      unnamed.CheckBoxItem item = (unnamed.CheckBoxItem) enumer.nextElement();
      if (item.isChecked()) {
        result |= Codec.optionMasks[index];
      }
      ++index;
    }

    return result;
  }
}
