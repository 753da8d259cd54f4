/*
 * Text input whose setInputMode maps a mode number to TextField constraints: 1 and 4 give email, 2
 * password, 3 phone number, and any other value free text.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public final class InputField extends TextInput
{

  public InputField(String text)
  {
    super(text);
  }

  public final void setInputMode(int mode)
  {
    // Each call replaces the constraints, so the earlier mode is discarded.
    switch(mode)
    {
      case 1:
        super.field.setConstraints(TextField.EMAILADDR);
        return;
      case 2:
        super.field.setConstraints(TextField.PASSWORD);
        return;
      case 3:
        super.field.setConstraints(TextField.PHONENUMBER);
        return;
      case 4:
        super.field.setConstraints(TextField.EMAILADDR);
        return;
      default:
        super.field.setConstraints(TextField.ANY);
        return;
    }
  }
}
