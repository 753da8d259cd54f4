/*
 * Builds a "Which Action?" alert for one message target and turns the chosen item into a numeric
 * action code. Each item is created by addCommand with this menu as its listener. getSelected
 * shows the alert and returns the code that onEvent stored, starting from 4 (cancel).
 */
package solmenix;

import unnamed.ActionItem2;
import unnamed.AlertScreen;
import unnamed.Event;
import unnamed.GfxImage;
import unnamed.EventListener;

public final class ActionMenu extends AlertScreen implements EventListener {
    private int selected;
    private App app;
    private int count;
    private ActionItem2 viewCommand;
    private ActionItem2 deleteCommand;
    private ActionItem2 momateCommand;
    private ActionItem2 moFoeCommand;
    private ActionItem2 cancelCommand;
    private ActionItem2 changeViewCommand;

    public ActionMenu(App app, String target, boolean showMoCommands, boolean showTopCommands) {
        super("Which Action?");
        this.app = app;
        count = 0;
        setAlertKind(1);
        // A blocked target gets "Remove from MoFoe's", otherwise "Add to MoFoe's"; the MoMates
        // label is chosen the same way from isFriend.
        boolean isMoFoe = this.app.data.isBlocked(target);

        viewCommand = addCommand("View Message", this.app.viewIcon);

        deleteCommand = addCommand("Delete Message", this.app.deleteIcon);

        // Without these commands both fields stay null, so codes 2 and 3 cannot be chosen.
        if(showMoCommands) {
            momateCommand = addCommand((this.app.data.isFriend(target) ? "Remove from " : "Add to ") + "MoMates", this.app.momateIcon);

            moFoeCommand = addCommand((isMoFoe ? "Remove from " : "Add to ") + "MoFoe's", this.app.moFoeIcon);
        }

        changeViewCommand = addCommand("Change View", this.app.changeViewIcon);

        cancelCommand = addCommand("Cancel", this.app.cancelIcon);
    }

    public final int getSelected() {
        selected = 4; // assume cancel unless another command is chosen
        showAlert(true);
        return selected;
    }

    private ActionItem2 addCommand(String name, GfxImage icon) {
        ActionItem2 item = new ActionItem2(" " + name, icon);
        item.setListener(this);
        super.addItem(item);
        count++;
        return item;
    }

    /**
     * An item that matches none of the commands leaves selected unchanged, but the menu is still
     * closed.
     */
    public final void onEvent(Event e) {
        // Items are matched by identity against the stored fields, so codes follow the fields
        // rather than display order: view 1, MoMates 2, MoFoe 3, cancel 4, delete 5, change view
        // 6.
        ActionItem2 item = (ActionItem2) e.getValue();
        if(item == viewCommand) {
            selected = 1;
        } else if(item == deleteCommand) {
            selected = 5;
        } else if(item == momateCommand) {
            selected = 2;
        } else if(item == moFoeCommand) {
            selected = 3;
        } else if(item == cancelCommand) {
            selected = 4;
        } else if(item == changeViewCommand) {
            selected = 6;
        }
        close();
    }
}
