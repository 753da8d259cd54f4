/*
 * Holds a shared, changeable default mode that starts at 1, beside the base ItemList layout.
 */
package unnamed;

public final class ItemListDefaults extends ItemList
{

  public static int defaultMode = 1;
}
