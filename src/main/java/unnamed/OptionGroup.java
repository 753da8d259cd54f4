/*
 * Shows ActionItem options in an exclusive choice group. The items are kept in a vector that runs
 * in parallel with the group's entries, so an item's vector index is also its entry index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

public final class OptionGroup extends BaseItem
{

  /**
   * EXCLUSIVE, so exactly one option is selected.
   */
  private ChoiceGroup choices = new ChoiceGroup("", Choice.EXCLUSIVE);
  private Vector options = new Vector();

  public final boolean setLabel(String label)
  {
    this.choices.setLabel(label);
    return true;
  }

  public final void render(Form form, BaseScreen screen)
  {
    form.append(this.choices);
  }

  public final int getSelection()
  {
    return this.choices.getSelectedIndex();
  }

  public final void addOption(ActionItem option)
  {
    // Each option gets this group as its listener before its text becomes a new entry.
    option.setListener(this);
    this.choices.append(option.text, null);
    this.options.addElement(option);
  }

  public final void select(ActionItem option)
  {
    // The option must have been added: an unknown one gives index -1, which setSelectedIndex
    // rejects.
    int index = this.options.indexOf(option);
    this.choices.setSelectedIndex(index, true);
  }
}
