/*
 * Sends queued messages over Bluetooth serial-port links. runFor loops while dequeueNext takes the
 * head of the outbox. handleMessage tries the hub URL first, then the peer routes from
 * buildRoutes, and each attempt goes through transmit's fixed-header framing. When dequeued,
 * kind-1 messages from this phone are also parked in pendingReplies, and takeReply removes that
 * entry once the message is handed over or moved to a retry. Undelivered recent messages wait in
 * retryQueue until requeueRetries moves them back to the outbox during a sweep. Three lock objects
 * guard outbox, pendingReplies and retryQueue, and enqueue and requeueRetries notify a waiting
 * dequeueNext.
 */
package solmenix;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

final class MessageRelay {
    private Vector outbox;
    private Vector retryQueue;
    private Vector pendingReplies;
    private final ChatHub owner;
    private final Object outgoingLock;
    private final Object pendingLock;
    private final Object deliveredLock;
    private int busyFlag;
    private long lastActivity;

    // Opening a dummy connection shows whether Bluetooth access is refused by the platform.
    public final boolean checkBluetoothAvailable() {
        StreamConnection connection = null;
        boolean btAvailable = true;
        // Recording the probe as activity means runFor's 15-minute idle check fires at most once
        // per 15 minutes.
        lastActivity = System.currentTimeMillis();
        try {
            try {
                // Only SecurityException marks Bluetooth as unavailable. Any other failure, such
                // as no device answering, still returns true.
                connection = (StreamConnection) Connector.open("btspp://000000000001:1;authenticate=false;encrypt=false;master=false", Connector.READ_WRITE, true);
            } catch (SecurityException se) {
                btAvailable = false;
            }
        } catch (Exception e) {
        }
        // When open failed, connection is null and the resulting exception is swallowed here.
        try {
            connection.close();
        } catch (Exception e2) {
        }
        return btAvailable;
    }

    /**
     * Counts work still to be sent. This covers kind-1 messages from this phone in outbox and
     * retryQueue, every pendingReplies entry, and busyFlag, which is 1 while a message is in hand.
     * Example: 2 such messages in outbox, 1 in retryQueue, 3 pending and busyFlag 1 give 7.
     */
    public final int countQueuedMessages() {
        int msgCount = 0;
        String myAddr = ChatHub.getLocalDevice(this.owner).getBluetoothAddress();
        synchronized (this.outgoingLock) {
            for (int i = 0; i < this.outbox.size(); i++) {
                if (((BaseMessage) this.outbox.elementAt(i)).kind == 1 && ((BaseMessage) this.outbox.elementAt(i)).senderAddress.equals(myAddr)) {
                    msgCount++;
                }
            }
            for (int i = 0; i < this.retryQueue.size(); i++) {
                if (((BaseMessage) this.retryQueue.elementAt(i)).kind == 1 && ((BaseMessage) this.retryQueue.elementAt(i)).senderAddress.equals(myAddr)) {
                    msgCount++;
                }
            }
        }
        return msgCount + this.pendingReplies.size() + this.busyFlag;
    }

    /**
     * Removes the first pending entry whose shortTime matches and returns its text when its kind
     * is 1, otherwise "". With no match it returns "" and changes nothing.
     */
    private String takeReply(int shortTime) {
        synchronized (this.pendingLock) {
            for (int i = 0; i < this.pendingReplies.size(); i++) {
                if (((BaseMessage) this.pendingReplies.elementAt(i)).shortTime == shortTime) {
                    String reply = "";
                    // The matched entry is cast to ProfileRecord, so every entry reaching this
                    // point must be one.
                    if (((ProfileRecord) this.pendingReplies.elementAt(i)).kind == 1) {
                        reply = ((ProfileRecord) this.pendingReplies.elementAt(i)).text;
                    }
                    this.pendingReplies.removeElementAt(i);
                    return reply;
                }
            }
            return "";
        }
    }

    public final void enqueue(BaseMessage queued) {
        synchronized (this.outgoingLock) {
            this.outbox.addElement(queued);
            // Wakes a dequeueNext thread blocked in outgoingLock.wait so it takes the new message
            // without waiting out its timeout.
            this.outgoingLock.notify();
        }
    }

    /**
     * Drops pending entries older than 420000 ms (7 minutes). Example: an entry stamped 8 minutes
     * ago is removed, and one stamped 6 minutes ago stays.
     */
    private void purgeStale() {
        Date now = new Date();
        synchronized (this.pendingLock) {
            int i = 0;
            while (i < this.pendingReplies.size()) {
                BaseMessage pending = (BaseMessage) this.pendingReplies.elementAt(i);
                if (now.getTime() - pending.timestamp > 420000) {
                    // The index does not advance after a removal because later elements shift down
                    // into slot i.
                    this.pendingReplies.removeElementAt(i);
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Appends every retry entry to the end of the outbox and then empties retryQueue. The locks
     * are taken in the order deliveredLock, then outgoingLock.
     */
    private void requeueRetries() {
        synchronized (this.deliveredLock) {
            synchronized (this.outgoingLock) {
                for (int i = 0; i < this.retryQueue.size(); i++) {
                    this.outbox.addElement(this.retryQueue.elementAt(i));
                }
                this.outgoingLock.notify();
            }
            this.retryQueue.removeAllElements();
        }
    }

    MessageRelay(ChatHub owner) {
        this.owner = owner;
        this.outgoingLock = new Object();
        this.pendingLock = new Object();
        this.deliveredLock = new Object();
        this.outbox = new Vector();
        this.pendingReplies = new Vector();
        this.retryQueue = new Vector();
    }

    // Collects the peers through which the given destination can be reached, ordered by hops.
    private Vector buildRoutes(String recipient) {
        // The peers table stays locked for the whole build, so the destination and its via entries
        // are read consistently.
        synchronized (ChatHub.getPeerLock(this.owner)) {
            MessageSummary entry = (MessageSummary) ChatHub.getPeers(this.owner).get(recipient);
            if (entry == null) {
                // An unknown destination gives null, and handleMessage then skips route delivery
                // entirely.
                return null;
            }
            Vector out = new Vector();
            for (int i = 0; i < entry.via.size(); i++) {
                try {
                    MessageSummary peer = (MessageSummary) ChatHub.getPeers(this.owner).get((String) entry.via.elementAt(i));
                    // Only peers 0 or 1 hops away are used.
                    if (peer != null && peer.hops <= 1) {
                        MessageSummary route = peer.copy();
                        // Scanning from the end down to position 0, the route goes behind the first
                        // entry whose hops are not above its own; with no match it goes to the front.
                        for (int j = out.size() - 1; j >= 0; j--) {
                            // Example: with routes of hops [0, 1, 1] and a new route of hops 1,
                            // the match is at j=2 and the route goes to position 3, after the
                            // equal ones.
                            if (route.hops >= ((MessageSummary) out.elementAt(j)).hops) {
                                out.insertElementAt(route, j + 1);
                                route = null;
                                break;
                            }
                        }
                        if (route != null) {
                            out.insertElementAt(route, 0);
                        }
                    }
                } catch (Exception e) {
                }
            }
            // A destination below 1 hop is itself placed first, so it is tried before any
            // other peer.
            if (entry.hops < 1) {
                out.insertElementAt(entry.copy(), 0);
            }
            return out;
        }
    }

    private BaseMessage dequeueNext(int timeoutMs) {
        BaseMessage msg = null;
        // The wait happens only when the outbox looks empty and the hub is not stopping. Otherwise
        // the head is taken at once.
        if (!ChatHub.isStopping(this.owner) && this.outbox.isEmpty()) {
            synchronized (this.outgoingLock) {
                try {
                    this.outgoingLock.wait(timeoutMs);
                } catch (Exception e) {
                }
            }
        }
        synchronized (this.outgoingLock) {
            if (!this.outbox.isEmpty()) {
                msg = (BaseMessage) this.outbox.elementAt(0);
                this.outbox.removeElementAt(0);
                // Setting busyFlag makes countQueuedMessages count the message already taken out
                // of the outbox.
                this.busyFlag = 1;
                // Kind-1 messages from this phone are parked in pendingReplies. busyFlag returns
                // to 0 because the pending entry now counts them.
                if (msg.senderAddress.equals(ChatHub.getLocalDevice(this.owner).getBluetoothAddress()) && msg.kind == 1) {
                    synchronized (this.pendingLock) {
                        this.busyFlag = 0;
                        Date timeNow = new Date();
                        // Any earlier pending entry with the same shortTime is removed first, so
                        // each shortTime has at most one entry.
                        takeReply(msg.shortTime);
                        // This timestamp is what purgeStale measures its 7-minute limit against.
                        msg.timestamp = timeNow.getTime();
                        this.pendingReplies.addElement(msg);
                    }
                }
            }
        }
        return msg;
    }

    private boolean transmit(BaseMessage parkedMsg, MessageSummary target, String hubUrl) {
        // Read messages, and targets already listed in relayedBy, are refused without opening a
        // connection.
        if (parkedMsg.read) {
            return false;
        }
        if (target != null && parkedMsg.relayedBy.contains(target.address)) {
            return false;
        }
        boolean accepted = false;
        StreamConnection connection = null;
        OutputStream out = null;
        InputStream resp = null;
        // The body is sent as the message's toString text, and its length goes in bytes 5 and 6.
        String bodyData = parkedMsg.toString();
        byte[] header = new byte[16];
        String ownProfile = "";
        // This phone's profile is sent only when the message is another phone's; otherwise
        // ownProfile stays empty with length 0.
        if (!parkedMsg.senderAddress.equals(ChatHub.getLocalDevice(this.owner).getBluetoothAddress())) {
            AlertFilter ownFilter = ChatHub.getApp(this.owner).data.profile;
            ownProfile = ownFilter.encode(true, false);
        }
        // Fixed 16-byte header: field lengths, relay count, id and priority.
        header[0] = parkedMsg.kind;
        // The two address lengths and the relay count take one byte each, so only the low 8 bits
        // go out; senderProfile, bodyData and ownProfile lengths take two bytes, low byte first. Example: length
        // 300 is sent as 44 then 1.
        header[1] = (byte) parkedMsg.recipient.length();
        header[2] = (byte) parkedMsg.senderAddress.length();
        header[3] = (byte) parkedMsg.senderProfile.length();
        header[4] = (byte) (parkedMsg.senderProfile.length() >> 8);
        header[5] = (byte) bodyData.length();
        header[6] = (byte) (bodyData.length() >> 8);
        header[7] = (byte) parkedMsg.relayedBy.size();
        // shortTime is sent as four bytes, lowest first. Example: 0x01020304 goes out as 04 03 02
        // 01.
        header[8] = (byte) parkedMsg.shortTime;
        header[9] = (byte) (parkedMsg.shortTime >> 8);
        header[10] = (byte) (parkedMsg.shortTime >> 16);
        header[11] = (byte) (parkedMsg.shortTime >>> 24);
        header[12] = parkedMsg.priority;
        header[13] = (byte) ownProfile.length();
        header[14] = (byte) (ownProfile.length() >> 8);
        // The local name's length also takes a single byte.
        header[15] = (byte) this.owner.localName.length();
        try {
            String url = null;
            // A non-empty hubUrl wins over the target. With an empty hubUrl, target must be
            // non-null.
            if (hubUrl.length() > 0) {
                url = hubUrl;
            } else {
                url = target.url;
            }
            int i = 0;
            connection = (StreamConnection) Connector.open(url, Connector.READ_WRITE, true);
            out = connection.openOutputStream();
            resp = connection.openInputStream();
            // The data after the header must follow the header's order: relayedBy, recipient,
            // senderAddress, senderProfile, ownProfile, local name, bodyData.
            out.write(header);
            while (i < parkedMsg.relayedBy.size()) {
                String part = (String) parkedMsg.relayedBy.elementAt(i);
                // Each relayedBy address is preceded by its own one-byte length, since the header
                // gives only the count.
                out.write((byte) part.length());
                // Lengths are character counts, so they match the bytes written only for text
                // whose characters encode to one byte each.
                out.write(part.getBytes(), 0, part.length());
                i++;
            }
            out.write(parkedMsg.recipient.getBytes(), 0, parkedMsg.recipient.length());
            out.write(parkedMsg.senderAddress.getBytes(), 0, parkedMsg.senderAddress.length());
            out.write(parkedMsg.senderProfile.getBytes(), 0, parkedMsg.senderProfile.length());
            out.write(ownProfile.getBytes(), 0, ownProfile.length());
            out.write(this.owner.localName.getBytes(), 0, this.owner.localName.length());
            out.write(bodyData.getBytes(), 0, bodyData.length());
            out.flush();
            // Output is closed before waiting, and the reply is then read from the separately
            // opened input stream.
            out.close();
            long waitStart = System.currentTimeMillis();
            // Polls every 40 ms for up to 2000 ms until at least one reply byte is available.
            while (System.currentTimeMillis() - waitStart < 2000 && resp.available() < 1) {
                try {
                    Thread.sleep(40);
                } catch (Exception e) {
                }
            }
            // A value of 2 stands for no reply, and only a reply byte of 1 counts as accepted.
            byte reply = 2;
            if (resp.available() > 0) {
                reply = (byte) resp.read();
            }
            accepted = reply == 1;
            resp.close();
            // lastActivity moves only after a full exchange, including refusals, and not after a
            // failed connection.
            this.lastActivity = System.currentTimeMillis();
        } catch (Exception e2) {
            // Any exception is logged, and accepted stays false.
            ChatHub.log(this.owner, new StringBuffer().append("transmitMessage: ").append(e2.toString()).toString());
        }
        try {
            // Each close runs on its own. Streams that were never opened are null, and the
            // exceptions they raise are swallowed.
            resp.close();
        } catch (Exception e) {
        }
        try {
            out.close();
        } catch (Exception e4) {
        }
        try {
            connection.close();
        } catch (Exception e5) {
        }
        return accepted;
    }

    /**
     * Keeps sending until durationMs passes, the hub is stopping, or a pending task appears. The
     * stale/retry sweep runs first so retries are sent in this run.
     */
    public final void runFor(long durationMs) {
        long startTime = System.currentTimeMillis();
        int emptyPolls = 0;
        this.busyFlag = 0;
        try {
            purgeStale();
            requeueRetries();
            this.owner.updateStatus();
        } catch (Exception e) {
            ChatHub.log(this.owner, new StringBuffer().append("rpm:").append(e.getMessage()).toString());
        }
        while (System.currentTimeMillis() - startTime < durationMs && !ChatHub.isStopping(this.owner) && ChatHub.getPendingTask(this.owner) == null) {
            this.busyFlag = 0;
            // dequeueNext blocks at most 1000 ms, so the loop conditions are rechecked at least
            // about once a second.
            BaseMessage msg = dequeueNext(1000);
            if (ChatHub.isStopping(this.owner)) {
                return;
            }
            if (msg == null) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
                // emptyPolls resets only when a sweep runs, so the sweep repeats after 11 empty
                // polls counted since the previous sweep.
                emptyPolls++;
                if (emptyPolls > 10) {
                    purgeStale();
                    requeueRetries();
                    this.owner.updateStatus();
                    emptyPolls = 0;
                }
                // After 900000 ms (15 minutes) with no completed exchange, the Bluetooth probe
                // runs.
                if (System.currentTimeMillis() - this.lastActivity > 900000) {
                    checkBluetoothAvailable();
                }
            } else {
                handleMessage(msg);
                this.owner.updateStatus();
            }
            // shouldYield ends the run early, after any message in hand has been handled.
            if (ChatHub.shouldYield(this.owner)) {
                return;
            }
        }
    }

    // Tries the hub first, then the known routes; undelivered recent messages are kept for a retry.
    private void handleMessage(BaseMessage msg) {
        // Messages relayed more than 12 times are dropped without retry.
        if (msg.relayedBy.size() <= 12) {
            // tryRoutes becomes 1 when there is no hub or the hub did not accept the message.
            int tryRoutes = 0;
            if (ChatHub.getHub(this.owner) != null) {
                // A null target with the hub's URL makes transmit connect to the hub.
                if (transmit(msg, null, ChatHub.getHub(this.owner).url)) {
                    msg = null;
                } else {
                    tryRoutes = 1;
                }
            } else {
                tryRoutes = 1;
            }
            Vector routes;
            // buildRoutes returns null for an unknown recipient, and the routes are then skipped.
            if (tryRoutes != 0 && (routes = buildRoutes(msg.recipient)) != null) {
                for (int i = 0; i < routes.size(); i++) {
                    MessageSummary route = (MessageSummary) routes.elementAt(i);
                    if (transmit(msg, route, "")) {
                        // When the route is the recipient itself and this phone sent the message,
                        // its pending entry is cleared.
                        if (msg.recipient.equals(route.address) && msg.senderAddress.equals(ChatHub.getLocalDevice(this.owner).getBluetoothAddress())) {
                            takeReply(msg.shortTime);
                        }
                        msg = null;
                        break;
                    }
                }
            }
            // Undelivered messages created under 300000 ms (5 minutes) ago are retried, and older
            // ones are dropped. Example: created 4 minutes ago, it is retried; created 6 minutes
            // ago, it is discarded.
            if (msg != null && System.currentTimeMillis() - msg.createdAt < 300000) {
                takeReply(msg.shortTime);
                synchronized (this.deliveredLock) {
                    this.retryQueue.addElement(msg);
                }
                // busyFlag drops to 0 because retryQueue now counts the message.
                this.busyFlag = 0;
            }
        }
    }

    /**
     * Gives other classes in the package direct access to the relay's lock and queues.
     */
    static Object getOutgoingLock(MessageRelay relay) {
        return relay.outgoingLock;
    }

    static Vector getOutbox(MessageRelay relay) {
        return relay.outbox;
    }

    static Vector getRetryQueue(MessageRelay relay) {
        return relay.retryQueue;
    }
}
