/*
 * Wraps one value handed to a listener; clear sets that value to null.
 */
package unnamed;

public final class Event
{

  private Object value;

  public final Object getValue()
  {
    return this.value;
  }

  public final void clear()
  {
    this.value = null;
  }

  public Event(Object value)
  {
    this.value = value;
  }
}
