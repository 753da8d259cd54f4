package solmenix;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
    /** First run: the loading screen gives way to the profile editor, then the main menu. */
    @Test
    public void startsWithTheProfileEditorThenTheMenu() throws Exception {
        Phone.start();
        Phone.waitFor("My Profile");
        Phone.type("Nickname", "Ann");
        Phone.type("Birth year", "1985");
        Phone.command("Save");
        Phone.waitFor("Solmenix");
        String menu = Phone.shown();
        assertTrue(menu, menu.indexOf("Who's Around") >= 0 && menu.indexOf("Alerts") >= 0 && menu.indexOf("Exit") >= 0);

        // paused and resumed, as when the phone's window is minimised: the same App goes on
        App app = Phone.app();
        MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
        access.pauseApp();
        access.startApp();
        assertSame(app, Phone.app());
    }
}
