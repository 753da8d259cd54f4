/*
 * Names a choice offered by AlertDialog; as a listener it answers each event by clearing the
 * event's value.
 */
package unnamed;

public class NamedOption implements EventListener
{

  private String name;

  public NamedOption(String name, byte flags)
  {
    this.name = name;
  }

  public final String getName()
  {
    return this.name;
  }

  public void onEvent(Event event)
  {
    event.clear();
  }

  public NamedOption(String name)
  {
    this.name = name;
  }
}
