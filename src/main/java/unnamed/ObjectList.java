/*
 * Keeps a vector of arbitrary values in step with an exclusive choice group, one entry per value
 * at the same position. Each entry's text and image come from the item the ItemFactory builds for
 * the value. The text is the first non-empty text among the flattened children of a CompositeItem,
 * and the image is that of the first ItemField. With no factory, or when the factory builds
 * anything else, the entry is blank. refresh rebuilds every entry and restores the selected
 * position.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public class ObjectList extends BaseItem
{

  private ChoiceGroup choices;
  private Vector items;
  private ItemFactory itemFactory;

  public ObjectList()
  {
    // EXCLUSIVE, so one entry is selected while the list is non-empty.
    this.choices = new ChoiceGroup("", Choice.EXCLUSIVE);
    this.items = new Vector();

    try
    {
      // A failure is ignored and the default fit policy stays.
      this.choices.setFitPolicy(Choice.TEXT_WRAP_OFF);
    }
    catch(Exception e)
    {
    }

  }

  public final void setItemFactory(ItemFactory itemFactory)
  {
    this.itemFactory = itemFactory;
  }

  /**
   * The index must lie in 0 to size() - 1, or elementAt throws.
   */
  public Object getItem(int index)
  {
    return this.items.elementAt(index);
  }

  public void removeItem(int index)
  {
    // The group and the vector are trimmed together so that positions keep matching.
    this.choices.delete(index);
    this.items.removeElementAt(index);
  }

  public final void refresh()
  {
    // The selection is kept by position, not by value, so after the rebuild it marks whatever
    // entry now sits there.
    int selected = this.choices.getSelectedIndex();
    this.choices.deleteAll();

    for(int i = 0; i < this.items.size(); ++i)
    {
      this.choices.append(this.labelAt(i), this.imageAt(i));
    }

    // -1 means nothing was selected, as in an empty list, so nothing is restored.
    if(selected >= 0)
    {
      this.choices.setSelectedIndex(selected, true);
    }
  }

  public final void render(Form form, BaseScreen screen)
  {
    form.append(this.choices);
  }

  // first non-empty text among the flattened items built for this entry
  private String labelAt(int index)
  {
    Object value = this.items.elementAt(index);

    BaseItem item;
    // The factory is called with expanded false here and again in imageAt, so each entry built
    // costs two factory calls.
    if(this.itemFactory != null && (item = this.itemFactory.createItem(this, value, index, false)) != null && item instanceof CompositeItem)
    {
      Vector children = ((CompositeItem)item).flatten();

      for(int i = 0; i < children.size(); ++i)
      {
        BaseItem child = (BaseItem)children.elementAt(i);
        if(child instanceof ItemField)
        {
          String text = ((ItemField)child).text;
          // Empty texts are skipped, so for children with texts "" and "Name" the label is "Name".
          if(text.length() > 0)
          {
            return text;
          }
        }
      }
    }

    return "";
  }

  private Image imageAt(int index)
  {
    Object value = this.items.elementAt(index);

    BaseItem item;
    if(this.itemFactory != null && (item = this.itemFactory.createItem(this, value, index, false)) != null && item instanceof CompositeItem)
    {
      Vector children = ((CompositeItem)item).flatten();

      for(int i = 0; i < children.size(); ++i)
      {
        BaseItem child = (BaseItem)children.elementAt(i);
        // The first text item gives the image, which may be none.
        if(child instanceof ItemField)
        {
          return ((ItemField)child).image;
        }
      }
    }

    return null;
  }

  public void addItem(Object item)
  {
    this.items.addElement(item);
    // The new value sits at size() - 1, so the first value added to an empty list gets position 0.
    this.choices.append(this.labelAt(this.items.size() - 1), this.imageAt(this.items.size() - 1));
  }

  public final ObjectListView asView()
  {
    return new ObjectListView(this);
  }

  public final int size()
  {
    return this.items.size();
  }

  public final int getSelectedIndex()
  {
    // Returns -1 when no entry is selected, such as when the list is empty.
    return this.choices.getSelectedIndex();
  }
}
