package solmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The screens, worked from the main menu as a user works them. */
public class ScreensTest {
    App app;

    @Before
    public void mainMenu() throws Exception {
        Phone.menu();
        app = Phone.app();
    }

    static void assertShows(String text) {
        String shown = Phone.shown();
        assertTrue(shown, shown.indexOf(text) >= 0);
    }

    /** Puts a person in range, as the hub's table holds one. */
    MessageSummary nearby(String address, String name) {
        AlertFilter profile = new AlertFilter();
        profile.label = name;
        profile.year = 1990;
        profile.male = false;
        MessageSummary person = new MessageSummary();
        person.address = address;
        person.profile = profile.encode(true, false);
        person.timestamp = System.currentTimeMillis();
        ChatHub.getPeers(app.messenger).put(address, person);
        return person;
    }

    /** Chosen from the screen's menu, as on a host that cannot focus the icon rows. */
    @Test
    public void profileIsEditedAndKeptAfterRestart() throws Exception {
        Phone.command("My Profile");
        Phone.waitFor("My Profile");
        Phone.type("Nickname", "Annie");
        Phone.type("Birth year", "1980");
        Phone.pick("Gender", 1);
        Phone.pick("Mood", 3);
        Phone.command("Save");
        Phone.waitFor("Solmenix");
        ProfileStore restarted = new ProfileStore();
        restarted.loadAll();
        assertEquals("Annie", restarted.profile.label);
        assertEquals(1980, restarted.profile.year);
        assertTrue(restarted.profile.male);
        assertEquals(3, restarted.profile.mood);
    }

    @Test
    public void visibilityIsKeptAsTheProfileMask() throws Exception {
        Phone.choose("Visibility");
        Phone.waitFor("Profile Visibility");
        ((javax.microedition.lcdui.Choice) Phone.find("Show my gender")).setSelectedIndex(0, false);
        Phone.command("Save");
        Phone.waitFor("Solmenix");
        ProfileStore restarted = new ProfileStore();
        restarted.loadAll();
        assertEquals(6, restarted.profile.presenceMask);
        app.data.profile.presenceMask = 7;
    }

    @Test
    public void alertsAreSavedAndListTheirMatches() throws Exception {
        nearby("0B10000000C1", "Cleo");
        Phone.choose("Alerts");
        Phone.waitFor("Alerts");
        ((javax.microedition.lcdui.Choice) Phone.find("Alert 1 on")).setSelectedIndex(0, true);
        Phone.type("Name", "Girls");
        Phone.pick("Gender", 2);
        ((javax.microedition.lcdui.Choice) Phone.find("Alert 2 on")).setSelectedIndex(0, true);
        Phone.command("Save");
        Phone.waitFor("Solmenix");
        ProfileStore restarted = new ProfileStore();
        restarted.loadAll();
        assertTrue(restarted.alertEnabled[0]);
        assertEquals("Girls|2|0|0|-1", restarted.alertValues[0]);

        Phone.choose("Who's Around");
        Phone.waitFor("Who's Around");
        Phone.command("Action");
        Phone.waitFor("Which Action?");
        Phone.choose("Change View");
        Phone.waitFor("View");
        assertShows("All Matches");
        Phone.choose("Girls matches");
        Phone.waitFor("Girls matches");
        assertShows("Cleo");
        Phone.command("Back");
        Phone.waitFor("Solmenix");
        ChatHub.getPeers(app.messenger).clear();
        app.data.alertEnabled[0] = false;
        app.data.alertEnabled[1] = false;
    }

    /** Who's Around, Action, Add to MoMates; the MoMates list shows them; a 21st shows "Full". */
    @Test
    public void contactsAreAddedFromWhosAroundUpToTwenty() throws Exception {
        nearby("0B10000000C2", "Dora");
        Phone.choose("Who's Around");
        Phone.waitFor("Who's Around");
        assertShows("Dora");
        Phone.command("Action");
        Phone.waitFor("Which Action?");
        Phone.choose("Add to MoMates");
        Phone.waitFor("Who's Around");
        assertTrue(app.data.isFriend("0B10000000C2"));
        Phone.command("Back");
        Phone.waitFor("Solmenix");
        Phone.choose("MoMates");
        Phone.waitFor("MoMates");
        assertShows("Dora");
        Phone.command("Back");
        Phone.waitFor("Solmenix");

        Phone.choose("Who's Around");
        Phone.waitFor("Who's Around");
        Phone.command("Action");
        Phone.waitFor("Which Action?");
        Phone.choose("Remove from MoMates");
        Phone.waitFor("Who's Around");
        assertFalse(app.data.isFriend("0B10000000C2"));
        for (int i = 10; i < 30; i++)
            app.data.addBlock("0B100000" + i, "");
        Phone.command("Action");
        Phone.waitFor("Which Action?");
        Phone.choose("Add to MoMates");
        Phone.waitFor("Full");
        Phone.command("OK");
        Phone.waitFor("Who's Around");
        Phone.command("Back");
        Phone.waitFor("Solmenix");
        for (int i = 10; i < 30; i++)
            app.data.removeBlock("0B100000" + i);
        ChatHub.getPeers(app.messenger).clear();
    }

    /** A message under two characters is refused; Send queues it for the hub. */
    @Test
    public void messagesAreSentToThePersonChosen() throws Exception {
        nearby("0B10000000C4", "Fay");
        Phone.choose("Who's Around");
        Phone.waitFor("Who's Around");
        Phone.command("Action");
        Phone.waitFor("Which Action?");
        Phone.choose("Send Message");
        Phone.waitFor("Send Message");
        assertShows("Fay");
        Phone.type("", "x");
        Phone.command("Send");
        Phone.waitFor("Error");
        assertShows("Your message is too short");
        Phone.command("OK");
        Phone.waitFor("Send Message");
        Phone.type("", "See you at the bar");
        Phone.command("Send");
        Phone.waitFor("Who's Around");
        Vector outbox = MessageRelay.getOutbox((MessageRelay) HubTest.field(app.messenger, "relay"));
        ProfileRecord sent = (ProfileRecord) outbox.lastElement();
        assertEquals("0B10000000C4", sent.recipient);
        assertEquals("See you at the bar", sent.text);
        assertEquals(1, sent.kind);
        Phone.command("Back");
        Phone.waitFor("Solmenix");
        ChatHub.getPeers(app.messenger).clear();
    }

    /** Messages: View Message shows sender and text, Change View asks once; Delete removes it for good. */
    @Test
    public void messagesAreReadAndDeleted() throws Exception {
        AlertFilter sender = new AlertFilter();
        sender.label = "Gina";
        ProfileRecord message = new ProfileRecord();
        message.kind = 1;
        message.senderAddress = "0B10000000C5";
        message.senderProfile = sender.encode(true, false);
        message.text = "Hi there";
        app.data.getMessages().addElement(message);
        app.data.save();

        Phone.choose("Messages");
        Phone.waitFor("MoMail");
        assertShows("Hi there");
        Phone.command("Action");
        Phone.waitFor("Which Action?");
        Phone.choose("View Message");
        Phone.waitFor("Message");
        assertShows("Gina");
        assertShows("Hi there");
        Phone.command("Back");
        Phone.waitFor("MoMail");
        Phone.command("Action");
        Phone.waitFor("Which Action?");
        Phone.choose("Change View");
        Phone.waitFor("View");
        Phone.choose("All");
        Phone.waitFor("All Messages");
        Thread.sleep(500);
        assertEquals("All Messages", Phone.current().getTitle());
        Phone.command("Action");
        Phone.waitFor("Which Action?");
        Phone.choose("Delete Message");
        Phone.waitFor("All Messages");
        Phone.command("Back");
        Phone.waitFor("Solmenix");
        Vector kept = new ProfileStore().loadMessages();
        for (int i = 0; i < kept.size(); i++)
            assertFalse("Hi there".equals(((ProfileRecord) kept.elementAt(i)).text));
    }

    /** Who's Around is one list with one RefreshTask: opened twice, a change rebuilds it in the view chosen, with the focus. */
    @Test
    public void whosAroundIsBuiltAgainInItsViewWhenPeopleChange() throws Exception {
        nearby("0B10000000C6", "Hana");
        Phone.choose("Who's Around");
        Phone.waitFor("Who's Around");
        RefreshTask refresh = (RefreshTask) HubTest.field(app.currentScreen, "refreshTask");
        Phone.command("Back");
        Phone.waitFor("Solmenix");
        Phone.choose("Who's Around");
        Phone.waitFor("Who's Around");
        Phone.command("Action");
        Phone.waitFor("Which Action?");
        Phone.choose("Change View");
        Phone.waitFor("View");
        Phone.choose("Nearby MoMates");
        Phone.waitFor("Nearby MoMates");
        app.data.addFriend("0B10000000C6", "");
        java.lang.reflect.Field changed = ChatHub.class.getDeclaredField("changed");
        changed.setAccessible(true);
        changed.setBoolean(app.messenger, true);
        refresh.run();
        for (int i = 0; i < 50 && Phone.shown().indexOf("Hana") < 0; i++)
            Thread.sleep(100);
        assertShows("Hana");
        assertEquals("Nearby MoMates", Phone.current().getTitle());
        // the rebuilt list has the focus, so the arrow keys and Fire reach it
        assertEquals(Boolean.TRUE, Phone.call(Phone.find("Hana"), javax.microedition.lcdui.Item.class, "hasFocus"));
        Phone.command("Back");
        Phone.waitFor("Solmenix");
        app.data.removeFriend("0B10000000C6");
        ChatHub.getPeers(app.messenger).clear();
    }
}
