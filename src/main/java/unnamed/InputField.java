package unnamed;

public final class InputField extends TextInput
{

  public InputField(String text)
  {
    super(text);
  }

  /**
   * Modes 1 and 4 both give EMAILADDR, 2 gives PASSWORD and 3 gives PHONENUMBER. Any other value
   * gives ANY.
   */
  public final void setInputMode(int mode)
  {
    switch(mode)
    {
      case 1:
        super.field.setConstraints(1);
        return;
      case 2:
        super.field.setConstraints(65536);
        return;
      case 3:
        super.field.setConstraints(3);
        return;
      case 4:
        super.field.setConstraints(1);
        return;
      default:
        super.field.setConstraints(0);
        return;
    }
  }
}
