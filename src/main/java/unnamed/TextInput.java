package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public class TextInput extends BaseItem
{

  protected TextField field;

  public final boolean setLabel(String label)
  {
    this.field.setLabel(label);
    return true;
  }

  public TextInput(String text)
  {
    // The device may allow fewer characters than that.
    this.field = new TextField("", text, 65535, TextField.ANY);
  }

  public final void setMaxSize(int maxSize)
  {
    // Contents longer than the new maximum are truncated.
    this.field.setMaxSize(maxSize);
  }

  public final String getText()
  {
    return this.field.getString();
  }

  public final void prepare()
  {
    // The next item starts on a new row.
    this.field.setLayout(Item.LAYOUT_NEWLINE_AFTER);
  }

  public final void render(Form form, BaseScreen screen)
  {
    form.append(this.field);
  }
}
