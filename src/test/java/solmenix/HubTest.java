package solmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/** Phones on the in-process emulated radio, each hub on a Bluetooth stack of its own. */
public class HubTest {
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeClass
    public static void radio() throws Exception {
        Phone.start();
        EmulatorTestsHelper.startInProcessServer();
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (log) {
                    log.write(b);
                }
            }
        }, true));
    }

    /** A phone with its own profile and stores in memory, its hub started as App starts it. */
    static App phone(String name, boolean male) throws Exception {
        final App app = new App(Phone.midlet);
        app.data = new ProfileStore();
        app.data.loadAll();
        app.data.friends.clear();
        app.data.blocks.clear();
        java.util.Arrays.fill(app.data.alertEnabled, false);
        app.data.profile = new AlertFilter();
        app.data.profile.label = name;
        app.data.profile.year = 1980;
        app.data.profile.male = male;
        app.data.profile.mood = 2;
        app.messenger = new ChatHub(app);
        return app;
    }

    /** What ChatHub.start does, with both threads on one emulated stack; without discover, it only receives. */
    static void start(final App app, final boolean discover) throws Exception {
        final Object[] ready = new Object[1];
        EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
            public void run() {
                final Object stack;
                try {
                    stack = BlueCoveImpl.getThreadBluetoothStackID();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                assertTrue(app.messenger.open());
                new Thread() {
                    public void run() {
                        BlueCoveImpl.setThreadBluetoothStackID(stack);
                        app.messenger.accept();
                    }
                }.start();
                synchronized (ready) {
                    ready[0] = stack;
                    ready.notify();
                }
                if (discover)
                    app.messenger.run();
            }
        });
        synchronized (ready) {
            while (ready[0] == null)
                ready.wait();
        }
    }

    static String address(App app) {
        return ChatHub.getLocalDevice(app.messenger).getBluetoothAddress();
    }

    static MessageSummary waitForPeer(App app, String address) throws Exception {
        for (int i = 0; i < 900; i++) {
            Vector people = app.messenger.getPeople();
            for (int j = 0; j < people.size(); j++)
                if (((MessageSummary) people.elementAt(j)).address.equals(address))
                    return (MessageSummary) people.elementAt(j);
            Thread.sleep(100);
        }
        return null;
    }

    static ProfileRecord waitForMessage(App app, String text) throws Exception {
        for (int i = 0; i < 600; i++) {
            Vector inbox = app.data.getMessages();
            for (int j = 0; j < inbox.size(); j++)
                if (text.equals(((ProfileRecord) inbox.elementAt(j)).text))
                    return (ProfileRecord) inbox.elementAt(j);
            Thread.sleep(100);
        }
        return null;
    }

    /** One message as MessageRelay.transmit writes it. */
    static ByteArrayInputStream wire(String title, String body, String sender, String[] parts, String text) throws Exception {
        return wire(1, title, body, sender, parts, text);
    }

    static ByteArrayInputStream wire(int kind, String title, String body, String sender, String[] parts, String text) throws Exception {
        String bodyData = "1," + text;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { (byte) kind, (byte) title.length(), (byte) body.length(), (byte) sender.length(), 0, (byte) bodyData.length(), 0,
                (byte) parts.length, (byte) 0x9A, 0, 0, (byte) 0x80, 0, 0, 0, 1 });
        for (int i = 0; i < parts.length; i++) {
            out.write(parts[i].length());
            out.write(parts[i].getBytes());
        }
        out.write((title + body + sender + "Z" + bodyData).getBytes());
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Test
    public void phonesSeeEachOtherSendMessagesAndSoundTheAlarm() throws Exception {
        App ann = phone("Ann", false);
        App bob = phone("Bob", true);
        start(bob, true);
        start(ann, true);
        String annAddress = address(ann);
        bob.data.addFriend(annAddress, ann.data.profile.encode(true, false));

        MessageSummary bobSeen = waitForPeer(ann, address(bob));
        assertNotNull("Ann does not see Bob", bobSeen);
        MessageSummary annSeen = waitForPeer(bob, annAddress);
        assertNotNull("Bob does not see Ann", annSeen);
        AlertFilter profile = new AlertFilter();
        assertTrue(profile.decode(annSeen.profile, false));
        assertEquals("Ann", profile.label);
        assertFalse(profile.male);
        assertEquals(2, profile.mood);
        assertTrue(log.toString(), log.toString().indexOf("alarm for Ann") >= 0);
        assertEquals(-1, bob.getStatus());

        ann.messenger.send(address(bob), "Hello Bob");
        ProfileRecord received = waitForMessage(bob, "Hello Bob");
        assertNotNull("the message did not arrive", received);
        assertTrue(profile.decode(received.senderProfile, false));
        assertEquals("Ann", profile.label);
        assertEquals(annAddress, received.senderAddress);

        ProfileStore restarted = new ProfileStore();
        Vector inbox = restarted.loadMessages();
        assertEquals("Hello Bob", ((ProfileRecord) inbox.lastElement()).text);

        ann.messenger.stop();
        bob.messenger.stop();
    }

    static ProfileRecord waitForQueued(App app, String text) throws Exception {
        MessageRelay relay = (MessageRelay) field(app.messenger, "relay");
        for (int i = 0; i < 600; i++) {
            synchronized (MessageRelay.getOutgoingLock(relay)) {
                Vector queued = (Vector) MessageRelay.getRetryQueue(relay).clone();
                for (int j = 0; j < queued.size(); j++)
                    if (text.equals(((ProfileRecord) queued.elementAt(j)).text))
                        return (ProfileRecord) queued.elementAt(j);
            }
            Thread.sleep(100);
        }
        return null;
    }

    static Object field(Object target, String name) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * A message for a phone out of range goes along its route, each phone adds its address to
     * relayedBy, and the last one keeps it for retry; one that already carries the address is refused.
     */
    @Test
    public void messagesAreHandedOnAlongRoutesAndKeptForRetry() throws Exception {
        App carl = phone("Carl", true);
        App dan = phone("Dan", true);
        start(dan, true);
        start(carl, true);
        String far = "0B10000000AA";
        assertNotNull(waitForPeer(carl, address(dan)));
        MessageSummary farEntry = new MessageSummary();
        farEntry.address = far;
        farEntry.hops = 1;
        farEntry.profile = dan.data.profile.encode(true, false);
        farEntry.timestamp = System.currentTimeMillis();
        farEntry.via.addElement(address(dan));
        synchronized (ChatHub.getPeerLock(carl.messenger)) {
            ChatHub.getPeers(carl.messenger).put(far, farEntry);
        }

        String sender = "0B10000000BB";
        String profile = carl.data.profile.encode(true, false);
        assertTrue(carl.messenger.receive(wire(far, sender, profile, new String[0], "Over there"), sender));
        ProfileRecord kept = waitForQueued(dan, "Over there");
        assertNotNull("not handed on to Dan", kept);
        assertEquals(2, kept.relayedBy.size());
        assertEquals(address(carl), kept.relayedBy.elementAt(0));
        assertEquals(address(dan), kept.relayedBy.elementAt(1));
        assertEquals(far, kept.recipient);
        assertEquals(0x8000009A, kept.shortTime);

        assertFalse(carl.messenger.receive(wire(far, sender, profile, new String[] { address(carl) }, "Loop"), sender));

        // A table: a line two phones away is not taken, and a line farther than the entry does
        // not keep a phone seen here fresh (else phones keep a lost one alive between them).
        MessageSummary danEntry = (MessageSummary) ChatHub.getPeers(carl.messenger).get(address(dan));
        danEntry.timestamp = 1;
        MessageSummary self = new MessageSummary();
        self.address = sender;
        self.profile = profile;
        MessageSummary danLine = danEntry.copy();
        danLine.hops = 0;
        MessageSummary farLine = farEntry.copy();
        farLine.address = "0B10000000DD";
        String table = self.encode(0) + "\n" + danLine.encode(1) + "\n" + farLine.encode(1);
        assertTrue(carl.messenger.receive(wire(2, address(carl), sender, profile, new String[0], table), sender));
        assertEquals(1, danEntry.timestamp);
        assertTrue(ChatHub.getPeers(carl.messenger).containsKey(sender));
        assertFalse(ChatHub.getPeers(carl.messenger).containsKey("0B10000000DD"));
        carl.messenger.stop();
        dan.messenger.stop();
    }

    /** A MoMate found before its table arrives keeps its profile, in the list and in the store. */
    @Test
    public void aMoMateFoundBeforeItsTableKeepsItsName() throws Exception {
        App eve = phone("Eve", false);
        App fred = phone("Fred", true);
        start(eve, false);
        fred.data.addFriend(address(eve), eve.data.profile.encode(true, false));
        start(fred, true);
        for (int i = 0; i < 900 && fred.getStatus() != -1; i++)
            Thread.sleep(100);
        assertEquals("Fred does not find Eve", -1, fred.getStatus());
        fred.data.saveAll(ProfileStore.friendsFlag);
        ProfileStore restarted = new ProfileStore();
        restarted.loadAll();
        AlertFilter profile = new AlertFilter();
        assertTrue(profile.decode(((Relation) fred.data.friends.get(address(eve))).value, false));
        assertEquals("Eve", profile.label);
        assertTrue(profile.decode(((Relation) restarted.friends.get(address(eve))).value, false));
        assertEquals("Eve", profile.label);
        eve.messenger.stop();
        fred.messenger.stop();
    }
}
