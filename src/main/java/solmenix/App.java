package solmenix;

import javax.microedition.midlet.MIDlet;

import unnamed.AlertScreen;
import unnamed.GfxImage;
import unnamed.NamedOption;

/**
 * The program: its stores, its Bluetooth hub and its icons, each held once, and the thread that
 * runs the screens.
 */
public final class App implements Runnable {
    final MIDlet midlet;
    ProfileStore data;
    ChatHub messenger;
    AlarmPlayer alarm;
    MessageScreen currentScreen;

    final GfxImage logo = GfxImage.load("logo");
    final GfxImage statusBar = GfxImage.load("online");
    final GfxImage defaultIcon = GfxImage.load("status");
    final GfxImage momateIcon = GfxImage.load("momate");
    final GfxImage moFoeIcon = GfxImage.load("mofoe");
    final GfxImage moNeutralIcon = GfxImage.load("moneutral");
    final GfxImage genderNeutralIcon = GfxImage.load("person");
    final GfxImage maleIcon = GfxImage.load("male");
    final GfxImage femaleIcon = GfxImage.load("female");
    final GfxImage moodStrip = GfxImage.load("moods");
    final GfxImage viewIcon = GfxImage.load("view");
    final GfxImage deleteIcon = GfxImage.load("delete");
    final GfxImage changeViewIcon = GfxImage.load("changeview");
    final GfxImage cancelIcon = GfxImage.load("cancel");
    final GfxImage confirmIcon = GfxImage.load("confirm");
    final GfxImage backIcon = GfxImage.load("back");
    final GfxImage actionIcon = GfxImage.load("action");
    final GfxImage hiddenIcon = GfxImage.load("hidden");
    final GfxImage markedIcon = GfxImage.load("marked");
    final GfxImage messageIcon = GfxImage.load("message");
    final GfxImage favoriteIcon = GfxImage.load("favorite");
    final GfxImage blockedIcon = GfxImage.load("blocked");
    final GfxImage contactIcon = GfxImage.load("contact");

    public App(MIDlet midlet) {
        this.midlet = midlet;
        alarm = new AlarmPlayer(midlet);
    }

    public final void launch() {
        new Thread(this).start();
    }

    /** Loads the stores, starts the hub, then runs the profile editor if needed and the menu. */
    public final void run() {
        LoadingScreen loading = new LoadingScreen(this);
        loading.show();
        loading.setMessage("Loading your profile");
        loading.setProgress(5, 35);
        data = new ProfileStore();
        data.loadAll();
        loading.setProgress(15, 35);
        data.inbox = data.loadMessages();
        loading.setMessage("Starting Bluetooth");
        loading.setProgress(25, 35);
        messenger = new ChatHub(this);
        messenger.start();
        loading.setProgress(35, 35);
        while (data.isProfileIncomplete())
            new ProfileEditor(this).runLoop();
        new AppUi(this).runLoop();
        shutdown();
        midlet.notifyDestroyed();
    }

    /** Stops the hub, saves the inbox and closes the stores. */
    public final void shutdown() {
        if (messenger != null)
            messenger.stop();
        if (data != null) {
            data.save();
            data.closeStores();
        }
    }

    /** Shows a blocking dialog with one OK. */
    public final void showAlert(String title, String text, boolean important) {
        NamedOption ok = new NamedOption("OK");
        AlertScreen.showDialog(title, text, ok, new NamedOption[] { ok }, important ? 2 : 3, null, 0, null);
    }

    public final boolean isOnline() {
        return messenger != null && messenger.online;
    }

    /** -2 a MoFoe in range, -1 a MoMate in range, 0 otherwise. */
    public final int getStatus() {
        return messenger == null ? 0 : messenger.status;
    }
}
