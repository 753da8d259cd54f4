package solmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The stores in memory RMS (shared by the JVM, so each test writes what it reads) and the text forms. */
public class StoreTest {
    @BeforeClass
    public static void rms() throws Exception {
        Phone.start();
        for (int i = 0; i < 100 && (Phone.current() == null || "".equals(Phone.current().getTitle())); i++)
            Thread.sleep(100); // the app's own loadAll is done
    }

    static AlertFilter person(String label) {
        AlertFilter p = new AlertFilter();
        p.label = label;
        p.year = 1985;
        p.male = true;
        p.presenceMask = 5;
        p.mood = 3;
        p.url = "http://x";
        p.summary = "hi";
        return p;
    }

    static ProfileStore fresh() {
        ProfileStore s = new ProfileStore();
        s.loadAll();
        return s;
    }

    @Test
    public void profileAndAlertsSurviveANewStart() {
        ProfileStore s = fresh();
        s.profile = person("A,b}{c");
        s.alertEnabled = new boolean[] { true, false, true };
        s.alertValues = new String[] { "Near|1|20|30|2", "", "Any|0|0|0|-1" };
        s.saveAll(ProfileStore.profileFlag);
        ProfileStore t = fresh();
        assertEquals(person("A,b}{c").encode(false, false), t.profile.encode(false, false));
        assertTrue(t.alertEnabled[0] && !t.alertEnabled[1] && t.alertEnabled[2]);
        assertEquals("Near|1|20|30|2,,Any|0|0|0|-1", t.alertValues[0] + "," + t.alertValues[1] + "," + t.alertValues[2]);
    }

    @Test
    public void momatesAreStoredWithoutUrlAndSummaryAndLimitedToTwenty() {
        ProfileStore s = fresh();
        s.friends.clear();
        s.blocks.clear();
        assertTrue(s.addFriend("m0", person("Mo,{}").encode(true, false)));
        AlertFilter back = new AlertFilter();
        ProfileStore t = fresh();
        assertTrue(t.isFriend("m0"));
        assertTrue(back.decode(((Relation) t.friends.get("m0")).value, false));
        assertEquals("Mo,{}|1985|3||", back.label + "|" + back.year + "|" + back.mood + "|" + back.url + "|" + back.summary);

        for (int i = 1; i < 19; i++)
            assertTrue(s.addFriend("m" + i, person("M").encode(true, false)));
        assertTrue(s.addBlock("b0", person("B").encode(true, false)));
        assertFalse(s.addFriend("m19", person("M").encode(true, false)));
        s.removeFriend("m0");
        t = fresh();
        assertFalse(t.isFriend("m0") || t.isFriend("m19"));
        assertTrue(t.isFriend("m18") && t.isBlocked("b0"));
        s.friends.clear();
        s.blocks.clear();
        s.saveAll(ProfileStore.friendsFlag | ProfileStore.blocksFlag);
    }

    @Test
    public void summaryAndSyncRecordsCarryAChecksum() {
        MessageSummary m = new MessageSummary();
        m.address = "Hi";
        m.hops = 3;
        m.kind = 1;
        m.profile = "t,u";
        String text = m.encode(2);
        MessageSummary back = new MessageSummary();
        assertTrue(back.decode(text));
        assertEquals("Hi 5 1 t,u", back.address + " " + back.hops + " " + back.kind + " " + back.profile);
        assertFalse(new MessageSummary().decode(text.replace(",5,", ",6,")));

        String sum = Codec.checksum("K" + 3 + 2 + 4 + "bob" + 5);
        SyncRecord r = new SyncRecord();
        assertTrue(r.verifyAndParse("L", "K", "[bob,2,3,4,5," + sum + "]"));
        assertEquals("bob L 4 5 3 1", r.name + " " + r.label + " " + r.page + " " + r.sequence + " " + r.previousState + " " + r.state);
        assertFalse(new SyncRecord().verifyAndParse("L", "K", "[bob,2,3,4,6," + sum + "]"));
    }

    @Test
    public void inboxRoundTripsEveryShownField() {
        ProfileRecord r = new ProfileRecord();
        r.senderProfile = person("S,}{").encode(true, false);
        r.senderAddress = "00aa11bb22cc";
        r.text = "hello, you}";
        r.timestamp = 1234567890123L;
        r.sentAt = 42;
        r.flagged = true;
        r.tier = 5;
        ProfileRecord h = new ProfileRecord();
        h.senderProfile = person("H").encode(true, false);
        h.senderAddress = "b";
        h.text = "x";
        h.hidden = true;
        Vector in = new Vector();
        in.addElement(r);
        in.addElement(h);
        ProfileStore s = fresh();
        s.saveMessages(in);
        Vector out = new ProfileStore().loadMessages();
        assertEquals(2, out.size());
        ProfileRecord a = (ProfileRecord) out.elementAt(0), b = (ProfileRecord) out.elementAt(1);
        AlertFilter f = new AlertFilter();
        assertTrue(f.decode(a.senderProfile, false));
        assertEquals("S,}{", f.label);
        assertEquals("00aa11bb22cc|hello, you}|1234567890123|42|true|false|5",
                a.senderAddress + "|" + a.text + "|" + a.timestamp + "|" + a.sentAt + "|" + a.flagged + "|" + a.hidden + "|" + a.tier);
        assertTrue(b.hidden && !b.flagged && b.tier == 0 && "x".equals(b.text));
    }

    @Test
    public void logRecordsReadBackAsNamedEntries() {
        ProfileStore s = new ProfileStore();
        s.contactLogging = true;
        s.locationLogging = true;
        s.logCode("123456789abcdef", false);
        s.logContact("5,7,3,F100", 0);
        s.startSession(); // flushes the current record
        String found = "";
        int[] ids = s.listRecordIds();
        for (int i = 0; i < ids.length; i++) {
            String text = s.readRecord(ids[i]);
            if (text.indexOf("code") >= 0)
                found = text;
        }
        assertTrue(found, found.matches("(?s).*code \\d+ 0123456789abcdef\nposition \\d+ 5 7 3\n.*"));
        s.loadCurrentRecord();

        assertEquals("open 1\n", Codec.decode(new byte[] { 5, 1, 0, 0, 0, 4, 1, 0, 0, 0, 9 }));
        assertEquals("", Codec.decode(new byte[] { 9, 1, 0, 0, 0 }));
    }

    @Test
    public void textThatIsNoProfileChangesNothing() {
        AlertFilter p = person("Keep");
        String kept = p.encode(true, false);
        String[] bad = { "[hub,1,0,0,0,abc]", "", "{p}", null, "{pA|x|1|7|0}", "{pA|1|1|7|9}", p.encode(true, true) };
        for (int i = 0; i < bad.length; i++) {
            assertFalse(bad[i], p.decode(bad[i], false));
            assertEquals(kept, p.encode(true, false));
        }
        assertFalse(p.decode(kept, true));
    }

    @Test
    public void alertsParseAndMatchOnlyVisibleFields() {
        AlertMessage alert = new AlertMessage(1);
        alert.parse("Near|1|25|35|3");
        assertEquals("Near|1|25|35|3", alert.toString());
        AlertMessage open = new AlertMessage(2);
        open.parse("");
        assertEquals("Alert 2|0|0|0|-1", open.toString());

        AlertFilter p = person("P");
        p.presenceMask = 7;
        p.year = Calendar.getInstance().get(Calendar.YEAR) - 30;
        assertTrue(p.matches(alert) && p.matches(open));
        p.presenceMask = 6; // gender hidden
        assertFalse(p.matches(alert));
        p.presenceMask = 7;
        alert.parse("Old|0|31|40|");
        assertFalse(p.matches(alert));
        alert.parse("Sad|0|0|0|5");
        assertFalse(p.matches(alert));
        alert.parse("Busy|0|0|0|3");
        p.presenceMask = 3; // mood hidden
        assertFalse(p.matches(alert));
    }
}
