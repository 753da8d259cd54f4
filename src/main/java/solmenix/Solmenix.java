package solmenix;

import javax.microedition.midlet.MIDlet;
import unnamed.DisplayManager;

public class Solmenix extends MIDlet {
    private App app;
    
    public Solmenix() {
        super();
    }

    /**
     * Runs again on every resume from pause; the App built and launched on the first start keeps
     * running.
     */
    public void startApp() {
        if (app != null)
            return;
        // initialise the display manager for this MIDlet
        DisplayManager.start(this);
        // launch the app, with display manager configured...
        app = new App(this);
        app.launch();
    }

    public void pauseApp() {
        // nothing to do really
    }

    public void destroyApp(boolean unconditional) {
        app.shutdown();
    }
}
