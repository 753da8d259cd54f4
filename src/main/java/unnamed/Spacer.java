package unnamed;

import javax.microedition.lcdui.Form;

/**
 * Empty space of one line on a form.
 */
public final class Spacer extends BaseItem
{
  public final void render(Form form, BaseScreen screen)
  {
    form.append(new javax.microedition.lcdui.Spacer(1, 1));
  }
}
