package solmenix;

import unnamed.ActionItem2;
import unnamed.AlertScreen;
import unnamed.Event;
import unnamed.EventListener;
import unnamed.GfxImage;

/**
 * What to do with a person: 0 view profile, 1 send message, 2 MoMates, 3 MoFoe's, 4 cancel and
 * 5 change view.
 */
final class ContactPopup extends AlertScreen implements EventListener {
    private int selected;
    private ActionItem2 viewCommand;
    private ActionItem2 sendCommand;
    private ActionItem2 momateCommand;
    private ActionItem2 moFoeCommand;
    private ActionItem2 changeViewCommand;
    private ActionItem2 cancelCommand;

    /** Without showSend no message can be sent, and without showMoCommands the lists stay as they are. */
    ContactPopup(App app, String target, boolean showSend, boolean showTopCommands, boolean showMoCommands) {
        super("Which Action?");
        setAlertKind(1);
        viewCommand = addCommand("View Profile", app.viewIcon);
        if (showSend)
            sendCommand = addCommand("Send Message", app.messageIcon);
        if (showMoCommands) {
            momateCommand = addCommand((app.data.isFriend(target) ? "Remove from " : "Add to ") + "MoMates", app.momateIcon);
            moFoeCommand = addCommand((app.data.isBlocked(target) ? "Remove from " : "Add to ") + "MoFoe's", app.moFoeIcon);
        }
        changeViewCommand = addCommand("Change View", app.changeViewIcon);
        cancelCommand = addCommand("Cancel", app.cancelIcon);
    }

    final int choose() {
        selected = 4;
        showAlert(true);
        return selected;
    }

    private ActionItem2 addCommand(String name, GfxImage icon) {
        ActionItem2 item = new ActionItem2(" " + name, icon);
        item.setListener(this);
        addItem(item);
        return item;
    }

    public final void onEvent(Event e) {
        Object item = e.getValue();
        if (item == viewCommand)
            selected = 0;
        else if (item == sendCommand)
            selected = 1;
        else if (item == momateCommand)
            selected = 2;
        else if (item == moFoeCommand)
            selected = 3;
        else if (item == changeViewCommand)
            selected = 5;
        else if (item == cancelCommand)
            selected = 4;
        close();
    }
}
