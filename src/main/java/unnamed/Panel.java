/*
 * ItemList with only a public no-argument constructor added.
 */
package unnamed;

/**
 * List layout
 */
public final class Panel extends ItemList
{

    public Panel()
    {
    }

}
