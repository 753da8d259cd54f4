/*
 * Base for form items: each subclass must render itself into a form. The other hooks do nothing by
 * default, and setLabel returns false to report that no label was taken.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

public abstract class BaseItem
{
  public BaseItem parent = null;

  public abstract void render(Form form, BaseScreen screen);

  public void prepare()
  {
  }

  public void show()
  {
  }

  public void hide()
  {
  }

  public boolean setLabel(String label)
  {
    return false;
  }

  public void onItemChanged(Item item)
  {
  }

  public void setIcon(GfxImage icon)
  {
  }
}
