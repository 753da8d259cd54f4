package solmenix;

import java.util.Vector;
import unnamed.ActionItem2;
import unnamed.AlertScreen;
import unnamed.Event;
import unnamed.EventListener;

public final class ListMenu extends AlertScreen implements EventListener {
    private Vector items;
    private int selectedIndex;
    private App app;

    public ListMenu(App app, String prompt) {
        super(prompt);
        items = new Vector();
        this.app = app;
        setAlertKind(1);
    }

    public final int getSelectedIndex() {
        showAlert(true);
        return selectedIndex;
    }

    public final void addItem(String name) {
        ActionItem2 item = new ActionItem2(" " + name, app.changeViewIcon);
        super.addItem(item);
        
        // Items are kept in the order they were added, so the index reported by onEvent matches
        // that order.
        items.addElement(item);
        item.setListener(this);
    }

    public final void select(int index) {
        // The index is stored even when out of range.
        selectedIndex = index;
    }

    public final void onEvent(Event e) {
        // An event whose value is not one of this menu's items gives -1, so nothing further
        // happens.
        selectedIndex = items.indexOf(e.getValue());
        if(selectedIndex >= 0 && selectedIndex < items.size()) {
            close();
        }
    }
}
