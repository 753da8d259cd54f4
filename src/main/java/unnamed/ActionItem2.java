/*
 * A centred text item, optionally with an icon, that passes each command to one listener as an
 * Event whose value is the item itself.
 */
package unnamed;

public class ActionItem2 extends ItemField
{

  private EventListener listener;

  public ActionItem2(String text, GfxImage icon)
  {
    super(text);
    this.setCentered();
    this.setIcon(icon);
  }

  public final void show()
  {
    this.setHighlighted();
  }

  public ActionItem2(String text)
  {
    super(text);
    this.setCentered();
  }

  public final void onCommand()
  {
    // With no listener set, the command is dropped and no Event is built.
    if(this.listener != null)
    {
      Event event = new Event(this);
      this.listener.onEvent(event);
    }
  }

  public final void setListener(EventListener listener)
  {
    this.listener = listener;
  }
}
