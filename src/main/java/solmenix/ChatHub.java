package solmenix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import unnamed.DisplayManager;

/**
 * The Bluetooth side: offers this phone's service, finds the phones in range, keeps the table of
 * people reached directly or through others, receives messages and hands them on through the
 * MessageRelay.
 *
 * A table travels as a kind-2 message whose text holds MessageSummary.encode lines: the sender's
 * own line at 0 hops, then each entry it knows one hop further. An entry at 0 hops that has a
 * url was found here and is reached directly; any other is reached via the phones it lists.
 */
public final class ChatHub implements Runnable, DiscoveryListener {
    static final UUID SERVICE = new UUID("6d6f6d6174650000000000000000cafe", false);
    /** time between discovery rounds; an entry not seen for two rounds is dropped */
    static final long ROUND = 30000;

    private final App app;
    private final MessageRelay relay;
    private final Object peerLock = new Object();
    private final Hashtable peers = new Hashtable();
    private LocalDevice device;
    private StreamConnectionNotifier notifier;
    private volatile boolean stopping;
    private boolean changed;
    /** devices that the last inquiry found, until the hub thread searches their services */
    private volatile Object pendingTask;
    private final Vector found = new Vector();
    private long nextRound;
    private final Object searchLock = new Object();
    private boolean searching;
    private String searchUrl;

    String localName = "";
    volatile boolean online;
    volatile int status;

    public ChatHub(App app) {
        this.app = app;
        relay = new MessageRelay(this);
    }

    static LocalDevice getLocalDevice(ChatHub hub) {
        return hub.device;
    }

    static Object getPeerLock(ChatHub hub) {
        return hub.peerLock;
    }

    static Hashtable getPeers(ChatHub hub) {
        return hub.peers;
    }

    static boolean isStopping(ChatHub hub) {
        return hub.stopping;
    }

    /** The profile of a venue hub in the table (one whose profile carries a url), or null. */
    static AlertFilter getHub(ChatHub hub) {
        synchronized (hub.peerLock) {
            for (Enumeration e = hub.peers.elements(); e.hasMoreElements();) {
                AlertFilter profile = new AlertFilter();
                if (profile.decode(((MessageSummary) e.nextElement()).profile, false) && profile.url.length() > 0)
                    return profile;
            }
        }
        return null;
    }

    static App getApp(ChatHub hub) {
        return hub.app;
    }

    static Object getPendingTask(ChatHub hub) {
        return hub.pendingTask;
    }

    /** true once the next discovery round is due */
    static boolean shouldYield(ChatHub hub) {
        return System.currentTimeMillis() >= hub.nextRound;
    }

    static void log(ChatHub hub, String text) {
        System.out.println("hub " + hub.localName + ": " + text);
    }

    /** Opens the service, then receives on one thread and discovers and sends on another. */
    public final void start() {
        if (open()) {
            new Thread(new Runnable() {
                public void run() {
                    accept();
                }
            }).start();
            new Thread(this).start();
        }
    }

    public final void stop() {
        stopping = true;
        try {
            device.getDiscoveryAgent().cancelInquiry(this);
        } catch (Exception e) {
        }
        try {
            notifier.close();
        } catch (Exception e) {
        }
    }

    final boolean open() {
        try {
            device = LocalDevice.getLocalDevice();
            localName = device.getFriendlyName();
            device.setDiscoverable(DiscoveryAgent.GIAC);
            notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + SERVICE + ";name=Solmenix");
            return true;
        } catch (Exception e) {
            log(this, "no Bluetooth: " + e);
            return false;
        }
    }

    /** Discovery rounds, and sending in between. */
    public final void run() {
        while (!stopping) {
            if (System.currentTimeMillis() >= nextRound) {
                nextRound = System.currentTimeMillis() + ROUND;
                online = relay.checkBluetoothAvailable();
                found.removeAllElements();
                try {
                    device.getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, this);
                } catch (Exception e) {
                    log(this, "inquiry: " + e);
                }
            }
            relay.runFor(ROUND);
            Vector devices = (Vector) pendingTask;
            if (devices != null) {
                pendingTask = null;
                searchServices(devices);
                publish();
            }
        }
    }

    public final void deviceDiscovered(RemoteDevice remote, DeviceClass type) {
        found.addElement(remote);
    }

    public final void inquiryCompleted(int type) {
        pendingTask = found.clone();
    }

    public final void servicesDiscovered(int transaction, ServiceRecord[] records) {
        searchUrl = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
    }

    public final void serviceSearchCompleted(int transaction, int response) {
        synchronized (searchLock) {
            searching = false;
            searchLock.notify();
        }
    }

    private void searchServices(Vector devices) {
        for (int i = 0; i < devices.size() && !stopping; i++) {
            RemoteDevice remote = (RemoteDevice) devices.elementAt(i);
            String address = remote.getBluetoothAddress();
            app.data.logCode(address, false);
            synchronized (searchLock) {
                searchUrl = null;
                searching = true;
                try {
                    device.getDiscoveryAgent().searchServices(null, new UUID[] { SERVICE }, remote, this);
                    while (searching && !stopping)
                        searchLock.wait(250);
                } catch (Exception e) {
                    log(this, "service search: " + e);
                }
            }
            if (searchUrl != null) {
                synchronized (peerLock) {
                    MessageSummary entry = (MessageSummary) peers.get(address);
                    if (entry == null) {
                        entry = new MessageSummary();
                        entry.address = address;
                        peers.put(address, entry);
                    }
                    entry.hops = 0;
                    entry.url = searchUrl;
                    entry.via.removeAllElements();
                    entry.timestamp = System.currentTimeMillis();
                }
            }
        }
        // MoMates and MoFoe's take the profiles known so far; one found here arrives with its table.
        Hashtable known = new Hashtable();
        synchronized (peerLock) {
            for (Enumeration e = peers.elements(); e.hasMoreElements();) {
                MessageSummary entry = (MessageSummary) e.nextElement();
                if (System.currentTimeMillis() - entry.timestamp > 2 * ROUND) {
                    peers.remove(entry.address);
                    changed = true;
                } else if (entry.profile != null)
                    known.put(entry.address, entry);
            }
        }
        app.data.mergeNames(known);
        updateStatus();
    }

    /** Sends this phone's table to each phone reached directly. */
    private void publish() {
        MessageSummary self = new MessageSummary();
        self.address = device.getBluetoothAddress();
        self.profile = app.data.profile.encode(true, false);
        StringBuffer table = new StringBuffer(self.encode(0));
        Vector direct = new Vector();
        synchronized (peerLock) {
            for (Enumeration e = peers.elements(); e.hasMoreElements();) {
                MessageSummary entry = (MessageSummary) e.nextElement();
                if (entry.profile != null)
                    table.append('\n').append(entry.encode(1));
                if (entry.hops == 0 && entry.url != null)
                    direct.addElement(entry.address);
            }
        }
        for (int i = 0; i < direct.size(); i++)
            relay.enqueue(message(2, (String) direct.elementAt(i), table.toString()));
    }

    private ProfileRecord message(int kind, String to, String text) {
        ProfileRecord message = new ProfileRecord();
        message.kind = (byte) kind;
        message.recipient = to;
        message.senderAddress = device == null ? "" : device.getBluetoothAddress();
        message.senderProfile = app.data.profile.encode(true, false);
        message.sentAt = System.currentTimeMillis();
        message.text = text;
        return message;
    }

    /** Queues a message from this phone to the given address. */
    public final void send(String to, String text) {
        relay.enqueue(message(1, to, text));
    }

    final void accept() {
        while (!stopping) {
            StreamConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                connection = notifier.acceptAndOpen();
                String from = RemoteDevice.getRemoteDevice(connection).getBluetoothAddress();
                in = connection.openInputStream();
                out = connection.openOutputStream();
                out.write(receive(in, from) ? 1 : 0);
                out.flush();
            } catch (Exception e) {
                if (!stopping)
                    log(this, "receive: " + e);
                if (connection == null)
                    pause(1000);
            }
            // The link closes once the connection and both of its streams are closed.
            try {
                in.close();
            } catch (Exception e) {
            }
            try {
                out.close();
            } catch (Exception e) {
            }
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        for (int done = 0; done < length;) {
            int count = in.read(data, done, length - done);
            if (count < 0)
                throw new IOException("message cut short");
            done += count;
        }
        return data;
    }

    private static String read(InputStream in, int length) throws IOException {
        return new String(readBytes(in, length));
    }

    /**
     * Reads one message as MessageRelay.transmit writes it. One for this phone is kept (a table is
     * merged, any other kind goes to the inbox); any other is handed on with this phone's address
     * in relayedBy, and one that already carries it is refused.
     */
    final boolean receive(InputStream in, String from) throws IOException {
        byte[] header = readBytes(in, 16);
        ProfileRecord message = new ProfileRecord();
        message.kind = header[0];
        message.shortTime = (header[8] & 255) | (header[9] & 255) << 8 | (header[10] & 255) << 16 | header[11] << 24;
        message.priority = header[12];
        for (int i = 0; i < (header[7] & 255); i++)
            message.relayedBy.addElement(read(in, in.read()));
        message.recipient = read(in, header[1] & 255);
        message.senderAddress = read(in, header[2] & 255);
        message.senderProfile = read(in, (header[3] & 255) | (header[4] & 255) << 8);
        String profile = read(in, (header[13] & 255) | (header[14] & 255) << 8);
        String name = read(in, header[15] & 255);
        message.parse(read(in, (header[5] & 255) | (header[6] & 255) << 8));
        String own = device.getBluetoothAddress();
        if (message.relayedBy.contains(own))
            return false;
        if (profile.length() == 0 && message.senderAddress.equals(from))
            profile = message.senderProfile;
        synchronized (peerLock) {
            MessageSummary entry = (MessageSummary) peers.get(from);
            if (entry != null && new AlertFilter().decode(profile, false)) {
                entry.name = name;
                refresh(entry, profile);
            }
        }
        if (!message.recipient.equals(own)) {
            message.relayedBy.addElement(own);
            relay.enqueue(message);
        } else if (message.kind == 2)
            merge(message);
        else {
            message.note = "";
            app.data.getMessages().addElement(message);
            app.data.save();
            changed = true;
        }
        return true;
    }

    private void merge(ProfileRecord table) {
        String own = device.getBluetoothAddress();
        String text = table.text + "\n";
        synchronized (peerLock) {
            for (int end = text.indexOf('\n'); end >= 0; end = text.indexOf('\n')) {
                MessageSummary line = new MessageSummary();
                boolean valid = line.decode(text.substring(0, end));
                text = text.substring(end + 1);
                // Only what the sender reaches itself, or through one phone, is taken, and only a line
                // as near as the entry keeps it fresh, so that phones do not keep a lost one alive
                // by passing it back and forth.
                if (!valid || line.hops > 1 || line.address.equals(own) || !new AlertFilter().decode(line.profile, false))
                    continue;
                MessageSummary entry = (MessageSummary) peers.get(line.address);
                String profile = line.profile;
                if (entry == null) {
                    entry = line;
                    entry.profile = null;
                    peers.put(entry.address, entry);
                } else if (line.hops < entry.hops) {
                    entry.hops = line.hops;
                    entry.via.removeAllElements();
                }
                if (line.hops == entry.hops && !line.address.equals(table.senderAddress) && !entry.via.contains(table.senderAddress))
                    entry.via.addElement(table.senderAddress);
                if (line.hops <= entry.hops)
                    entry.timestamp = System.currentTimeMillis();
                refresh(entry, profile);
            }
        }
    }

    /** A new profile for an entry; the first one sounds the alarm when it is due. */
    private void refresh(MessageSummary entry, String profile) {
        if (profile.equals(entry.profile))
            return;
        boolean arrived = entry.profile == null;
        entry.profile = profile;
        changed = true;
        if (!arrived)
            return;
        ProfileStore data = app.data;
        AlertFilter person = new AlertFilter();
        boolean wanted = data.isFriend(entry.address);
        person.decode(profile, false);
        for (int i = 0; i < 3; i++) {
            AlertMessage alert = new AlertMessage(i + 1);
            alert.parse(data.alertValues[i]);
            wanted |= data.alertEnabled[i] && person.matches(alert);
        }
        if (wanted && data.alertsOn) {
            log(this, "alarm for " + person.label);
            if (data.soundOn)
                app.alarm.playAlarm(0);
            if (data.vibrateOn)
                DisplayManager.vibrate(800);
        }
    }

    /** The people in range whose profile is known. */
    public final Vector getPeople() {
        Vector people = new Vector();
        synchronized (peerLock) {
            for (Enumeration e = peers.elements(); e.hasMoreElements();) {
                MessageSummary entry = (MessageSummary) e.nextElement();
                if (entry.profile != null)
                    people.addElement(entry);
            }
        }
        return people;
    }

    /** Whether the table or the inbox changed since the last call. */
    public final boolean hasChanged() {
        boolean result = changed;
        changed = false;
        return result;
    }

    /** What App.getStatus returns; whether Bluetooth is available is probed once a round. */
    final void updateStatus() {
        int newStatus = 0;
        synchronized (peerLock) {
            for (Enumeration e = peers.keys(); e.hasMoreElements();) {
                String address = (String) e.nextElement();
                if (app.data.isBlocked(address))
                    newStatus = -2;
                else if (app.data.isFriend(address) && newStatus == 0)
                    newStatus = -1;
            }
        }
        status = newStatus;
    }
}
