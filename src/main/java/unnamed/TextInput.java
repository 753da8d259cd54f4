package unnamed;

import javax.microedition.lcdui.Form;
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
    // A maximum of 65535 with ANY constraints. The device may allow fewer characters than that.
    this.field = new TextField("", text, 65535, 0);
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
    // 512 is LAYOUT_NEWLINE_AFTER, so the next item starts on a new row.
    this.field.setLayout(512);
  }

  public final void render(Form form, BaseScreen screen)
  {
    form.append(this.field);
  }
}
