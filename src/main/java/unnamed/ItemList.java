/*
 * Lays out items by having each one, in vector order, render itself into the form.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Form;

public class ItemList
{
  public void appendTo(Form form, BaseScreen screen, Vector items)
  {
    for(int i = 0; i < items.size(); ++i)
    {
      ((BaseItem)items.elementAt(i)).render(form, screen);
    }

  }
}
