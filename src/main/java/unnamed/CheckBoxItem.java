/*
 * Presents one checkbox as a MULTIPLE choice group with a single entry, whose checked state is
 * read and written as a one-element flags array.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

public final class CheckBoxItem extends BaseItem
{

  private ChoiceGroup checkBox;

  public CheckBoxItem(String text)
  {
    // Its single entry acts as the checkbox.
    this.checkBox = new ChoiceGroup("", Choice.MULTIPLE);
    this.checkBox.append(text, null);
  }

  public final boolean setLabel(String label)
  {
    this.checkBox.setLabel(label);
    return true;
  }

  public final void render(Form form, BaseScreen screen)
  {
    form.append(this.checkBox);
  }

  public final boolean isChecked()
  {
    // getSelectedFlags needs an array at least as long as the group, which holds one entry.
    boolean[] flags = new boolean[1];
    this.checkBox.getSelectedFlags(flags);
    return flags[0];
  }

  public final void setChecked(boolean checked)
  {
    // setSelectedFlags takes one flag per entry, so an array of length one covers the whole group.
    boolean[] flags = { checked };
    this.checkBox.setSelectedFlags(flags);
  }
}
