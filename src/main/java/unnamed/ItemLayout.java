/*
 * Places a group of items on a form. A pair whose first item is an ItemField tries to become one
 * inline item, with the header's text as the footer's label; otherwise every item is rendered in
 * order.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Form;

/**
 * Item-to-item layout
 */
public final class ItemLayout extends ItemList
{
    public static String ZERO_TAG = "0";

    public static String ONE_TAG = "1";

    public static String TWO_TAG = "2";

    /**
     * Append to form
     */
    public void appendTo(Form form, BaseScreen addTo, Vector items)
    {
        // check for a simple caption and text field
        if (items.size() == 2)
        {
            BaseItem header = ((BaseItem) items.elementAt(0));
            BaseItem footer = ((BaseItem) items.elementAt(1));
            header.hide();
            footer.prepare();

            // use the inline form
            if (header instanceof ItemField
                    && footer.setLabel(((ItemField) header).getText()))
            {
                footer.render(form, addTo);
                // Linking the pair makes setIcon on the header pass through to the rendered
                // footer.
                header.parent = footer;
            } else
            {
                header.render(form, addTo);
                footer.render(form, addTo);
            }
        } else
        {
            // append each item
            for (int i = 0; i < items.size(); i++)
                ((BaseItem) items.elementAt(i)).render(form, addTo);
        }
    }
}
