/*
 * Builds the item shown for one ObjectList entry from its value and index.
 */
package unnamed;

public interface ItemFactory
{
  BaseItem createItem(ObjectList list, Object value, int index, boolean expanded);
}
