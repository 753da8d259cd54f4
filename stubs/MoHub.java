// A stand-in for a venue hub ("mohub"), which can't be had, for trying the phones on the emulated
// radio. It offers the phones' service, tells each phone in range that it is a hub (a table line
// whose profile carries its url), hands each message on to the phone it is addressed to, and,
// given a text, sends that text to each phone as a kind-5 venue message.
//
//   java -Dbluecove.stack=emulator -cp "target/classes:$(cat cp.txt)" stubs/MoHub.java [text]

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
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

import solmenix.AlertFilter;
import solmenix.Codec;
import solmenix.MessageSummary;

public class MoHub implements DiscoveryListener {
    /** ChatHub.SERVICE */
    static final UUID SERVICE = new UUID("6d6f6d6174650000000000000000cafe", false);
    static final String NAME = "MoHub";
    static final long ROUND = 30000;

    /** One message as MessageRelay.transmit writes it; data is the bodyData, "sentAt,text". */
    static class Message {
        int kind, priority, shortTime, tries;
        Vector<String> relayedBy = new Vector<String>();
        String recipient, senderAddress, senderProfile, data;
    }

    LocalDevice device;
    StreamConnectionNotifier notifier;
    String own, profile, searchUrl;
    /** the connection URL of each phone the last discovery round found */
    volatile Hashtable<String, String> phones = new Hashtable<String, String>();
    final Vector<RemoteDevice> found = new Vector<RemoteDevice>();
    final Vector<Message> outbox = new Vector<Message>();
    boolean waiting;
    volatile boolean stopping;

    public static void main(String[] args) throws Exception {
        new MoHub().run(args.length > 0 ? args[0] : null);
    }

    static void log(String text) {
        System.out.println("mohub: " + text);
    }

    /** Opens the service, then a discovery round every 30 seconds; the table and the text go to each phone found. */
    void run(String text) throws Exception {
        device = LocalDevice.getLocalDevice();
        own = device.getBluetoothAddress();
        device.setDiscoverable(DiscoveryAgent.GIAC);
        // The emulated radio refuses a second link to the same device and channel, whichever side
        // opened the first, so with both services on channel 1 a phone and the hub could not call
        // each other at once. A placeholder holds channel 1 while the hub's service opens.
        StreamConnectionNotifier placeholder =
                (StreamConnectionNotifier) Connector.open("btspp://localhost:" + new UUID(0x1101) + ";name=placeholder");
        notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + SERVICE + ";name=" + NAME);
        placeholder.close();
        AlertFilter hub = new AlertFilter();
        hub.label = NAME;
        hub.presenceMask = 0;
        hub.url = device.getRecord(notifier).getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        profile = hub.encode(true, false);
        log("at " + own + ", " + hub.url);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> stopping = true));
        new Thread(this::accept).start();
        new Thread(this::send).start();
        MessageSummary self = new MessageSummary();
        self.address = own;
        self.profile = profile;
        Vector<String> greeted = new Vector<String>();
        for (int count = 1;; count++) {
            long next = System.currentTimeMillis() + ROUND;
            try {
                discover();
            } catch (Exception e) {
                log("discovery: " + e);
            }
            for (Enumeration<String> e = phones.keys(); e.hasMoreElements();) {
                String to = e.nextElement();
                enqueue(message(2, to, profile, self.encode(0)));
                if (text != null && !greeted.contains(to)) {
                    greeted.addElement(to);
                    // "[name,state,previousState,page,count,checksum]" as SyncRecord.verifyAndParse reads it
                    String sum = Codec.checksum(own + 0 + "0" + 0 + NAME + count);
                    enqueue(message(5, to, "[" + NAME + ",0,0,0," + count + "," + sum + "]", text));
                }
            }
            while (System.currentTimeMillis() < next)
                Thread.sleep(next - System.currentTimeMillis());
        }
    }

    Message message(int kind, String to, String sender, String text) {
        Message message = new Message();
        message.kind = kind;
        message.recipient = to;
        message.senderAddress = own;
        message.senderProfile = sender;
        message.shortTime = (int) System.currentTimeMillis();
        message.data = System.currentTimeMillis() + "," + text;
        return message;
    }

    /** Inquiry, then a service search on each device found. */
    void discover() throws Exception {
        Hashtable<String, String> now = new Hashtable<String, String>();
        found.removeAllElements();
        waiting = true;
        device.getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, this);
        await();
        for (int i = 0; i < found.size(); i++) {
            String address = found.elementAt(i).getBluetoothAddress();
            searchUrl = null;
            waiting = true;
            device.getDiscoveryAgent().searchServices(null, new UUID[] { SERVICE }, found.elementAt(i), this);
            await();
            if (searchUrl != null && now.put(address, searchUrl) == null && !phones.containsKey(address))
                log("found phone " + address);
        }
        for (Enumeration<String> e = phones.keys(); e.hasMoreElements();) {
            String address = e.nextElement();
            if (!now.containsKey(address))
                log("lost phone " + address);
        }
        phones = now;
    }

    synchronized void await() throws InterruptedException {
        while (waiting)
            wait();
    }

    public void deviceDiscovered(RemoteDevice remote, DeviceClass type) {
        found.addElement(remote);
    }

    public synchronized void inquiryCompleted(int type) {
        waiting = false;
        notifyAll();
    }

    public synchronized void servicesDiscovered(int transaction, ServiceRecord[] records) {
        searchUrl = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
    }

    public synchronized void serviceSearchCompleted(int transaction, int response) {
        waiting = false;
        notifyAll();
    }

    void enqueue(Message message) {
        synchronized (outbox) {
            outbox.addElement(message);
            outbox.notify();
        }
    }

    /** Sends the queue in order; a message not taken is tried twice more. */
    void send() {
        while (true) {
            try {
                Message message;
                synchronized (outbox) {
                    while (outbox.isEmpty())
                        outbox.wait();
                    message = outbox.remove(0);
                }
                String url = phones.get(message.recipient);
                int answer = url == null ? -1 : transmit(message, url);
                if (answer == 1 && !message.senderAddress.equals(own))
                    log("passed message " + message.kind + " from " + message.senderAddress + " to " + message.recipient);
                else if (answer == 1 && message.kind == 5)
                    log("sent the text to " + message.recipient + ", answer 1");
                else if (answer != 1 && ++message.tries < 3) {
                    Thread.sleep(1000);
                    enqueue(message);
                } else if (answer != 1)
                    log("could not hand message " + message.kind + " to " + message.recipient + ", answer " + answer);
            } catch (Exception e) {
                log("send: " + e);
            }
        }
    }

    /** Writes the message as MessageRelay.transmit does, with this hub's profile and name; returns the answer. */
    int transmit(Message message, String url) {
        StreamConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int i = 0; i < message.relayedBy.size(); i++) {
                data.write(message.relayedBy.elementAt(i).length());
                data.write(bytes(message.relayedBy.elementAt(i)));
            }
            byte[][] fields = { bytes(message.recipient), bytes(message.senderAddress), bytes(message.senderProfile),
                    bytes(profile), bytes(NAME), bytes(message.data) };
            for (int i = 0; i < fields.length; i++)
                data.write(fields[i]);
            int sender = fields[2].length, extra = fields[3].length, body = fields[5].length, time = message.shortTime;
            byte[] header = { (byte) message.kind, (byte) fields[0].length, (byte) fields[1].length, (byte) sender,
                    (byte) (sender >> 8), (byte) body, (byte) (body >> 8), (byte) message.relayedBy.size(), (byte) time,
                    (byte) (time >> 8), (byte) (time >> 16), (byte) (time >>> 24), (byte) message.priority, (byte) extra,
                    (byte) (extra >> 8), (byte) fields[4].length };
            connection = (StreamConnection) Connector.open(url, Connector.READ_WRITE, true);
            out = connection.openOutputStream();
            in = connection.openInputStream();
            out.write(header);
            out.write(data.toByteArray());
            out.flush();
            long start = System.currentTimeMillis();
            while (in.available() < 1 && System.currentTimeMillis() - start < 2000)
                Thread.sleep(40);
            return in.available() > 0 ? in.read() : 2;
        } catch (Exception e) {
            log("transmit to " + message.recipient + ": " + e);
            return -1;
        } finally {
            close(in, out, connection);
        }
    }

    /**
     * Accepts connections, each read on a thread of its own so the service is soon accepting again
     * (the emulated radio can lose a link that has to wait for the accept).
     */
    void accept() {
        while (!stopping) {
            try {
                final StreamConnection connection = notifier.acceptAndOpen();
                new Thread(() -> receive(connection)).start();
            } catch (Exception e) {
                if (!stopping)
                    log("accept: " + e);
            }
        }
    }

    /** Reads one message and answers 1 when it is for the hub or for a phone in range, 0 otherwise. */
    void receive(StreamConnection connection) {
        DataInputStream in = null;
        OutputStream out = null;
        try {
            in = connection.openDataInputStream();
            out = connection.openOutputStream();
            out.write(take(in, RemoteDevice.getRemoteDevice(connection).getBluetoothAddress()));
            out.flush();
        } catch (Exception e) {
            log("receive: " + e);
        }
        close(in, out, connection);
    }

    int take(DataInputStream in, String from) throws Exception {
        byte[] header = new byte[16];
        in.readFully(header);
        Message message = new Message();
        message.kind = header[0];
        message.shortTime = (header[8] & 255) | (header[9] & 255) << 8 | (header[10] & 255) << 16 | header[11] << 24;
        message.priority = header[12];
        for (int i = 0; i < (header[7] & 255); i++)
            message.relayedBy.addElement(read(in, in.read()));
        message.recipient = read(in, header[1] & 255);
        message.senderAddress = read(in, header[2] & 255);
        message.senderProfile = read(in, (header[3] & 255) | (header[4] & 255) << 8);
        read(in, (header[13] & 255) | (header[14] & 255) << 8);
        read(in, header[15] & 255);
        message.data = read(in, (header[5] & 255) | (header[6] & 255) << 8);
        if (message.recipient.equals(own))
            return 1;
        if (!phones.containsKey(message.recipient)) {
            log("refused message " + message.kind + " from " + from + ": " + message.recipient + " is not in range");
            return 0;
        }
        enqueue(message);
        return 1;
    }

    static String read(DataInputStream in, int length) throws Exception {
        byte[] data = new byte[length];
        in.readFully(data);
        return new String(data, "ISO-8859-1");
    }

    static byte[] bytes(String text) throws Exception {
        return text.getBytes("ISO-8859-1");
    }

    /** The link closes only once the connection and both of its streams are closed. */
    static void close(InputStream in, OutputStream out, StreamConnection connection) {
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
