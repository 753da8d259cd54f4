package solmenix;

import java.util.Vector;

import unnamed.Event;
import unnamed.EventListener;
import unnamed.GfxImage;

/**
 * The main menu: one icon row for each screen.
 */
final class AppUi extends MessageScreen implements EventListener {
    private final Vector rows = new Vector();
    private BrowseScreen browser;

    AppUi(App app) {
        super(app, "Solmenix");
        addRow("Who's Around", app.moNeutralIcon);
        addRow("Messages", app.messageIcon);
        addRow("MoMates", app.momateIcon);
        addRow("MoFoe's", app.moFoeIcon);
        addRow("My Profile", app.contactIcon);
        addRow("Visibility", app.viewIcon);
        addRow("Alerts", app.markedIcon);
        addRow("Exit", app.cancelIcon);
    }

    private void addRow(String label, GfxImage icon) {
        ActionCommand row = new ActionCommand(this, label, icon);
        row.setListener(this);
        addItem(row);
        rows.addElement(row);
    }

    public final void onEvent(Event e) {
        setResult(rows.indexOf(e.getValue()) + 1);
    }

    /** Runs the chosen screen and stays, except for Exit. */
    protected final boolean shouldContinue(int row) {
        ProfileStore data = app.data;
        switch (row) {
        case 1:
            browse(BrowseScreen.SECTION_AROUND);
            break;
        case 2:
            new MessageFolderScreen(app, 1).runLoop();
            break;
        case 3:
            browse(BrowseScreen.SECTION_MINE);
            break;
        case 4:
            browse(BrowseScreen.SECTION_MINE_FOES);
            break;
        case 5:
            new ProfileEditor(app).runLoop();
            break;
        case 6:
            VisibilityScreen visibility = new VisibilityScreen(app, "Choose what people nearby see of your profile.", data.profile.presenceMask);
            visibility.runLoop();
            if (visibility.getResult() == 1) {
                data.profile.presenceMask = visibility.getSelectedMask();
                data.saveAll(ProfileStore.profileFlag);
            }
            break;
        case 7:
            new AlertsScreen(app).runLoop();
            break;
        case 8:
            return true;
        }
        show();
        return false;
    }

    /** One list for the program, so one RefreshTask; a list that it ends with -1 is built again in the view shown. */
    private void browse(int mode) {
        if (browser == null)
            browser = new BrowseScreen(app, false);
        do {
            browser.setMode(mode);
            browser.runLoop();
            mode = browser.getMode();
        } while (browser.getResult() == -1);
    }
}
