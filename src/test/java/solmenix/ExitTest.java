package solmenix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    /** Exit stops the hub and ends the MIDlet; the profile is still there for the next start. */
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.menu();
        App app = Phone.app();
        Phone.choose("Exit");
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Phone.midlet; i++)
            Thread.sleep(100);
        assertTrue(MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertTrue(ChatHub.isStopping(app.messenger));
        ProfileStore next = new ProfileStore();
        next.loadAll();
        assertFalse(next.isProfileIncomplete());
    }
}
