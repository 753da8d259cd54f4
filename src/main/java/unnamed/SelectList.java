/*
 * Popup choice list built from a string array or a vector of strings. selectedIndex records the
 * last index chosen, updated when the form reports a change to this list or when select is called.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

public final class SelectList extends BaseItem
{

  private solmenix.SelectionListener listener;
  private ChoiceGroup choices;
  private int selectedIndex;

  public final int getSelection()
  {
    return this.choices.getSelectedIndex();
  }

  public final void render(Form form, BaseScreen screen)
  {
    form.append(this.choices);
  }

  public final void onItemChanged(Item item)
  {
    // Only a change to this list's own choice group is recorded; other items are ignored.
    if(item == this.choices)
    {
      this.selectedIndex = this.choices.getSelectedIndex();
    }
  }

  public final boolean setLabel(String label)
  {
    this.choices.setLabel(label);
    return true;
  }

  public final void setListener(solmenix.SelectionListener listener)
  {
    this.listener = listener;
  }

  public SelectList(String[] entries)
  {
    this.choices = new ChoiceGroup("", Choice.POPUP, entries, null);
  }

  public SelectList(Vector entries)
  {
    this.choices = new ChoiceGroup("", Choice.POPUP);

    for(int i = 0; i < entries.size(); ++i)
    {
      // Each element must be a String, or the cast fails.
      this.choices.append((String)entries.elementAt(i), null);
    }

  }

  public final void select(int index)
  {
    // The index must not be negative. An index past the end is clamped to the last entry, so with
    // 3 entries, 7 becomes 2.
    if(index >= this.choices.size())
    {
      index = this.choices.size() - 1;
    }

    this.choices.setSelectedIndex(index, true);
    this.selectedIndex = index;
  }
}
