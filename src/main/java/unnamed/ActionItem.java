/*
 * When refreshed, the item reports itself to its OptionGroup through select, if a listener has
 * been set.
 */
package unnamed;

/**
 * Item for indicating user's selection
 */
public final class ActionItem extends ActionItem2 {

    private OptionGroup listener;

    public void setListener(OptionGroup listener) {
        this.listener = listener;
    }

    public ActionItem(String text) {
        super(text);
    }

    public void refresh() {
        if (listener != null)
            listener.select(this);
    }

}
