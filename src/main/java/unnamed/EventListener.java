package unnamed;

/**
 * Receives the Event that an item or a command sends when it is chosen.
 */
public interface EventListener
{
  void onEvent(Event event);
}
