/*
 * Groups child items in insertion order and renders them through an ItemList layout, a plain
 * ItemList unless one is passed in. flatten expands nested composites depth first into one list of
 * leaf items.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Form;

public class CompositeItem extends BaseItem
{

  private Vector children = new Vector();
  private ItemList layout;


  public CompositeItem(ItemList layout)
  {
    this.layout = layout;
  }

  public final int size()
  {
    return this.children.size();
  }

  public final Vector flatten()
  {
    Vector result = new Vector();

    for(int i = 0; i < this.children.size(); ++i)
    {
      BaseItem child = (BaseItem)this.children.elementAt(i);
      // Nested composites are expanded recursively, so children [A, C(B, D)] flatten to [A, B, D].
      if(child instanceof CompositeItem)
      {
        Vector nested = ((CompositeItem)child).flatten();

        for(int j = 0; j < nested.size(); ++j)
        {
          result.addElement(nested.elementAt(j));
        }
      }
      else
      {
        result.addElement(child);
      }
    }

    return result;
  }

  public final BaseItem get(int index)
  {
    return (BaseItem)this.children.elementAt(index);
  }

  public CompositeItem()
  {
    this.layout = new ItemList();
  }

  public final void add(BaseItem item)
  {
    this.children.addElement(item);
  }

  public final void render(Form form, BaseScreen screen)
  {
    // The layout receives the live child vector itself, not a copy.
    this.layout.appendTo(form, screen, this.children);
  }
}
