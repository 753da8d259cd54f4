package solmenix;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ProfileStore
{
    /**
     * Bit values for saveAll, so they can be combined.
     */
    public static int profileFlag = 1;
    public static int friendsFlag = 2;
    public static int blocksFlag = 4;

    // Seconds since 1970 at 2009-01-01 00:00 UTC; log timestamps are relative to it
    private static long epochBase = 1230768000L;
    private static String profileStoreName = "MyProfile";
    private static String friendsStoreName = "MoFriends";
    private static String blocksStoreName = "MoBlocks";
    private static String messagesStoreName = "MoMessages";
    private static String discoveryStoreName = "MyDiscovery";

    public AlertFilter profile;
    public Hashtable friends;
    public Hashtable blocks;
    public boolean alertsOn;
    public boolean hideOnline;
    private boolean ignoreStrangers;
    private boolean blockInvites;
    public boolean showAge;
    public boolean showPhoto;
    public boolean showLocation;
    public boolean allowMessages;
    public String status;
    public int level;
    private RecordEnumeration recordEnum;
    public boolean soundOn;
    public boolean vibrateOn;
    public boolean autoReply;
    public boolean showTyping;
    public boolean readReceipts;
    public boolean codeLogging;
    public boolean alertEnabled[] = new boolean[3];
    public String alertValues[] = new String[3];
    public boolean contactLogging;
    public boolean locationLogging;
    public boolean pairingLogging;
    public boolean visitLogging;
    public boolean giftLogging;
    public boolean photoLogging;
    public boolean thirdPartyOk;
    public String headline;
    public String signature;
    public boolean needsRepair = false;

    private boolean lastWasEmpty;
    /**
     * The last logged fix; logContact compares new fixes against it.
     */
    private long lastPosA;
    private long lastPosB;
    private long lastPosTime;
    private long lastFix;

    private int burstCount;
    private int writeOffset;
    private int currentRecordId;
    private byte[] buffer = new byte[256];
    private byte[] pendingRecord = null;
    private RecordStore recordStore = null;
    private boolean suspended;
    Vector inbox = new Vector();
    
    /**
     * Counts calls whose code equals the running count. The sequence 0, 1, 2 ... 7 brings
     * burstCount to 8 and sets needsRepair. Any other code resets the count to 0.
     */
    public final void noteAction(int actionCode)
    {
        if (actionCode == burstCount)
        {
            burstCount++;
        }
        else
        {
            burstCount = 0;
        }
        if (burstCount >= 8)
        {
            needsRepair = true;
        }
    }

    public final boolean isProfileIncomplete()
    {
        // A profile counts as complete only with a non-empty label and a year from 1900 to 1993
        // inclusive.
        if ((profile.label.length() >= 1) && (profile.year < 1994) && (profile.year >= 1900))
        {
            return false;
        }
        return true;
    }

    public final void startSession()
    {
        // suspended is set first, so appendEntry ignores entries, including the marker below,
        // until loadCurrentRecord clears the flag. Only the current buffer is flushed.
        suspended = true;
        writeRecordType6();
        saveCurrentRecord();
    }

    public final void loadCurrentRecord()
    {
        // Ends the suspension and reloads the current record into the shared buffer.
        suspended = false;
        try
        {
            recordStore.getRecord(currentRecordId, buffer, 0);
        }
        catch (Exception e)
        {
        }
    }

    public final String readRecord(int recordId)
    {
        try
        {
            // Reads into the same buffer that appendEntry writes to, so the in-memory log record
            // is replaced by this one. Any read failure gives "".
            recordStore.getRecord(recordId, buffer, 0);
        }
        catch (Exception e)
        {
            return "";
        }
        return Codec.decode(buffer);
    }

    public final int[] listRecordIds()
    {
        // Returns null, not an empty array, when there are no records. The enumeration is left at
        // its end.
        if (recordEnum.numRecords() < 1)
        {
            return null;
        }
        int ids[] = new int[recordEnum.numRecords()];
        int n = 0;
        try
        {
            recordEnum.reset();
            while (recordEnum.hasNextElement())
            {
                ids[n++] = recordEnum.nextRecordId();
            }
        }
        catch (Exception e)
        {
        }
        return ids;
    }

    /**
     * Zeroes every log record, going through the ids in reverse, then restarts at offset 0. If
     * there are no records, listRecordIds returns null and the exception ends the method with
     * nothing changed.
     */
    public final void compactStore()
    {
        try
        {
            int ids[] = listRecordIds();
            for (int i = 0; i < buffer.length; i++)
            {
                buffer[i] = 0;
            }
            for (int j = ids.length - 1; j >= 0; j--)
            {
                recordStore.setRecord(ids[j], buffer, 0, buffer.length);
            }
            writeOffset = 0;
            // listRecordIds has already walked the enumeration. This takes the id after the last
            // one listed if there is one; otherwise -1, which makes saveCurrentRecord add a new
            // record.
            if (recordEnum.hasNextElement())
            {
                currentRecordId = recordEnum.nextRecordId();
            }
            else
            {
                currentRecordId = -1;
            }
            writeOffset = 0;
            writeRecordType5();
            // Writes the last logged contact entry again with the current time, so the latest
            // position survives the wipe. This changes pendingRecord in place; its earlier copy
            // already sits in the buffer.
            if (pendingRecord != null)
            {
                int t = nowSeconds();
                pendingRecord[1] = (byte)t;
                pendingRecord[2] = (byte)(t >> 8);
                pendingRecord[3] = (byte)(t >> 16);
                pendingRecord[4] = (byte)(t >>> 24);
                appendEntry(pendingRecord);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Seconds since epochBase, truncated to int. The value stays positive for about 68 years after
     * the base and is negative before it.
     */
    public static int nowSeconds()
    {
        long current = System.currentTimeMillis() / 1000L;
        return (int)(current - epochBase);
    }

    /**
     * Appends one entry to a log kept in fixed 256-byte records of the discovery store. Each entry
     * is a type byte, a 4-byte little-endian timestamp from nowSeconds, then a payload; the total
     * length depends on the type: 1 is 9, 2 is 17, 3 and 4 are 13, 5 and 6 are 5. A zero type byte
     * ends the entries in a record. The method does nothing while the store is unopened or the log
     * is suspended.
     */
    private void appendEntry(byte[] entry)
    {
        if (recordStore == null || recordEnum == null || suspended)
        {
            return;
        }
        synchronized (buffer)
        {
            // The fit test keeps one byte spare. For example, with writeOffset 250 a 5-byte entry
            // gives space 5 and fits, ending at index 254, so the final byte is left alone; at
            // offset 251 it moves on to another record.
            int space = buffer.length - (writeOffset + 1);
            if (space < entry.length)
            {
                // Current record is full: start a new record or reuse the one after it
                while (writeOffset < buffer.length)
                {
                    // Zero-fills the tail before saving, so leftover bytes past the last entry
                    // cannot be read as entries by scanRecords.
                    buffer[writeOffset++] = 0;
                }
                saveCurrentRecord();
                try
                {
                    long avail = recordStore.getSizeAvailable();
                    int count = recordEnum.numRecords();
                    // The log grows by one record only while more than 7000 bytes are free and
                    // there are fewer than 200 records. Otherwise it overwrites an existing
                    // record.
                    if ((avail > 7000L) && (count < 200))
                    {
                        for (int i = 0; i < buffer.length; i++)
                        {
                            buffer[i] = 0;
                        }
                        currentRecordId = recordStore.addRecord(buffer, 0, buffer.length);
                        writeOffset = 0;
                    }
                    else
                    {
                        int candidate = -1;
                        boolean matched = false;
                        boolean skipFirst = false;
                        // Picks the record that follows currentRecordId in enumeration order. If
                        // the current record is the last one, candidate keeps the first id, so the
                        // log wraps around.
                        recordEnum.reset();
                        while ((recordEnum.hasNextElement()) && (!skipFirst))
                        {
                            int recId = recordEnum.nextRecordId();
                            if (candidate < 0)
                            {
                                candidate = recId;
                            }
                            else if (matched)
                            {
                                candidate = recId;
                            }
                            // skipFirst turns true on the pass after the match, so the loop ends
                            // just after taking the following id.
                            skipFirst = matched;
                            if (recId == currentRecordId)
                            {
                                matched = true;
                            }
                        }
                        currentRecordId = candidate;
                        // Loads the old contents rather than clearing them. The step below then
                        // zeroes only the old entries that the new entry overlaps, and the rest
                        // stay readable for scanRecords.
                        recordStore.getRecord(candidate, buffer, 0);
                        writeOffset = 0;
                    }
                }
                catch (Exception e)
                {
                }
                writeOffset = 0;
            }
            // Clear old entries that the new one will overwrite; sizes by entry type
            int skip = entry.length;
            // Clearing starts at writeOffset and goes whole entries at a time. It stops only once
            // more than entry.length bytes are cleared, so an exact fit also clears the next old
            // entry. For example, a 9-byte entry over two 5-byte entries clears 10 bytes.
            int pos = writeOffset;
            int recLen = 0;
            while ((pos < buffer.length) && (buffer[pos] != 0))
            {
                switch (buffer[pos])
                {
                    case 1:
                        recLen = 9;
                        break;
                    case 2:
                        recLen = 17;
                        break;
                    case 3:
                    case 4:
                        recLen = 13;
                        break;
                    case 5:
                        recLen = 5;
                        break;
                    case 6:
                        recLen = 5;
                        break;
                }
                skip -= recLen;
                while (recLen-- > 0)
                {
                    buffer[pos++] = 0;
                }
                if (skip < 0)
                {
                    break;
                }
            }
            for (int i = 0; i < entry.length; i++)
            {
                buffer[writeOffset + i] = entry[i];
            }
            writeOffset += entry.length;
        }
    }

    /**
     * A negative currentRecordId means no record is assigned yet, so the buffer is added as a new
     * record.
     */
    private void saveCurrentRecord()
    {
        try
        {
            if (currentRecordId < 0)
            {
                currentRecordId = recordStore.addRecord(buffer, 0, buffer.length);
            }
            else
            {
                recordStore.setRecord(currentRecordId, buffer, 0, buffer.length);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * A type-5 entry marks where logging resumed after an open or a compaction.
     */
    private void writeRecordType5()
    {
        byte rec[] = new byte[5];
        rec[0] = 5;
        int t = nowSeconds();
        rec[1] = (byte)t;
        rec[2] = (byte)(t >> 8);
        rec[3] = (byte)(t >> 16);
        rec[4] = (byte)(t >>> 24);
        appendEntry(rec);
    }

    /**
     * A type-6 entry marks a close or a suspension.
     */
    private void writeRecordType6()
    {
        byte rec[] = new byte[5];
        rec[0] = 6;
        int t = nowSeconds();
        rec[1] = (byte)t;
        rec[2] = (byte)(t >> 8);
        rec[3] = (byte)(t >> 16);
        rec[4] = (byte)(t >>> 24);
        appendEntry(rec);
    }

    /**
     * Restores the write position after opening. An empty store is first filled with zeroed
     * 256-byte records while more than 7000 bytes are free and fewer than 6114 bytes are written,
     * which is at most 24 records (23 records make 5888, and one more makes 6144).
     */
    private void scanRecords()
    {
        try
        {
            if (recordStore.getNumRecords() < 1)
            {
                int written = 0;
                for (int i = 0; i < buffer.length; i++)
                {
                    buffer[i] = 0;
                }
                try
                {
                    while (recordStore.getSizeAvailable() > 7000L && written < 6114)
                    {
                        recordStore.addRecord(buffer, 0, buffer.length);
                        written += buffer.length;
                    }
                }
                catch (Exception e)
                {
                }
            }
            recordEnum = recordStore.enumerateRecords(null, null, true);
            recordEnum.reset();
            int bestTs = -1;
            int bestId = -1;
            int bestOffset = 0;
            // Find the record and offset holding the newest entry
            while (recordEnum.hasNextElement())
            {
                currentRecordId = recordEnum.nextRecordId();
                recordStore.getRecord(currentRecordId, buffer, 0);
                writeOffset = 0;
                int latestTs = 0;
                while ((writeOffset < buffer.length) && (buffer[writeOffset] != 0))
                {
                    // Reads the timestamp little-endian, mirroring how rec[1..4] are filled when
                    // an entry is built.
                    int ts = (buffer[writeOffset + 1] & 255) | ((buffer[writeOffset + 2] & 255) << 8) | ((buffer[writeOffset + 3] & 255) << 16) | ((buffer[writeOffset + 4] & 255) << 24);
                    // Timestamps inside a record rise while entries are in write order. The first
                    // entry that is not newer marks where older, partly overwritten data begins,
                    // so the walk stops there. latestTs starts at 0, so an entry with a timestamp
                    // of 0 or less also stops it.
                    if (ts <= latestTs)
                    {
                        break;
                    }
                    latestTs = ts;
                    switch (buffer[writeOffset])
                    {
                        case 1:
                            writeOffset += 9;
                            break;
                        case 2:
                            writeOffset += 17;
                            break;
                        case 3:
                        case 4:
                            writeOffset += 13;
                            break;
                        case 5:
                            writeOffset += 5;
                            break;
                        case 6:
                            writeOffset += 5;
                            break;
                    }
                }
                // The record with the highest last timestamp holds the write position. bestTs
                // starts at -1, so even an empty record can be chosen, at offset 0.
                if (latestTs > bestTs)
                {
                    bestId = currentRecordId;
                    bestTs = latestTs;
                    bestOffset = writeOffset;
                }
            }
            writeOffset = bestOffset;
            currentRecordId = bestId;
            recordStore.getRecord(currentRecordId, buffer, 0);
            // Records a type-5 entry at the restored position each time the store is opened.
            writeRecordType5();
        }
        catch (Exception e)
        {
        }
    }

    public final void logCode(String code, boolean forSharing)
    {
        if (!contactLogging)
        {
            return;
        }
        int t = nowSeconds();
        byte rec[] = new byte[13];
        rec[0] = forSharing ? (byte)3 : (byte)4;
        rec[1] = (byte)t;
        rec[2] = (byte)(t >> 8);
        rec[3] = (byte)(t >> 16);
        rec[4] = (byte)(t >>> 24);
        // Left-pads the code to 16 hex digits and packs it into 8 bytes, first digit pair first.
        // Only the first 16 characters of a longer code are used. Type 3 is used for sharing and 4
        // otherwise.
        while (code.length() < 16)
        {
            code = "0" + code;
        }
        rec[5] = Codec.parseHex(code.substring(0, 2));
        rec[6] = Codec.parseHex(code.substring(2, 4));
        rec[7] = Codec.parseHex(code.substring(4, 6));
        rec[8] = Codec.parseHex(code.substring(6, 8));
        rec[9] = Codec.parseHex(code.substring(8, 10));
        rec[10] = Codec.parseHex(code.substring(10, 12));
        rec[11] = Codec.parseHex(code.substring(12, 14));
        rec[12] = Codec.parseHex(code.substring(14, 16));
        appendEntry(rec);
    }

    public final void logContact(String encodedState, int friendId)
    {
        if (!locationLogging)
        {
            return;
        }
        int t = nowSeconds();
        // An empty state is logged once, as a type-1 entry with a zero payload, until a non-empty
        // state arrives again.
        if (encodedState.length() < 1)
        {
            if (!lastWasEmpty)
            {
                lastWasEmpty = true;
                byte rec[] = new byte[9];
                rec[0] = 1;
                rec[1] = (byte)t;
                rec[2] = (byte)(t >> 8);
                rec[3] = (byte)(t >> 16);
                rec[4] = (byte)(t >>> 24);
                rec[5] = 0;
                rec[6] = 0;
                rec[7] = 0;
                rec[8] = 0;
                pendingRecord = rec;
                appendEntry(rec);
            }
            return;
        }
        lastWasEmpty = false;
        SyncRecord s = new SyncRecord();
        s.parseFields(encodedState);
        boolean changed;
        // The first fix, or any fix after a state of 0, is always logged. After that, a fix is
        // logged only if it moved more than 20 in page or sequence and its receivedAt is at least
        // 60 away from the last logged one.
        if (lastFix == 0L)
        {
            changed = true;
        }
        else if (Math.abs(lastPosA - s.page) > 20L || Math.abs(lastPosB - s.sequence) > 20L)
        {
            changed = Math.abs(lastPosTime - s.receivedAt) >= 60L;
        }
        else
        {
            changed = false;
        }
        if (!changed)
        {
            return;
        }
        lastPosA = s.page;
        lastPosB = s.sequence;
        lastFix = s.state;
        lastPosTime = s.receivedAt;
        byte rec[];
        // A positive friendId gives a 9-byte type-1 entry holding the id. Otherwise a 17-byte
        // type-2 entry holds the low 32 bits of sequence, page and state, each little-endian.
        if (friendId > 0)
        {
            rec = new byte[9];
            rec[0] = 1;
            rec[1] = (byte)t;
            rec[2] = (byte)(t >> 8);
            rec[3] = (byte)(t >> 16);
            rec[4] = (byte)(t >>> 24);
            rec[5] = (byte)friendId;
            rec[6] = (byte)(friendId >> 8);
            rec[7] = (byte)(friendId >> 16);
            rec[8] = (byte)(friendId >>> 24);
        }
        else
        {
            rec = new byte[17];
            rec[0] = 2;
            rec[1] = (byte)t;
            rec[2] = (byte)(t >> 8);
            rec[3] = (byte)(t >> 16);
            rec[4] = (byte)(t >>> 24);
            rec[5] = (byte)((int)(lastPosB & 255L));
            rec[6] = (byte)((int)((lastPosB >> 8) & 255L));
            rec[7] = (byte)((int)((lastPosB >> 16) & 255L));
            rec[8] = (byte)((int)((lastPosB >> 24) & 255L));
            rec[9] = (byte)((int)(lastPosA & 255L));
            rec[10] = (byte)((int)((lastPosA >> 8) & 255L));
            rec[11] = (byte)((int)((lastPosA >> 16) & 255L));
            rec[12] = (byte)((int)((lastPosA >> 24) & 255L));
            rec[13] = (byte)((int)(lastFix & 255L));
            rec[14] = (byte)((int)((lastFix >> 8) & 255L));
            rec[15] = (byte)((int)((lastFix >> 16) & 255L));
            rec[16] = (byte)((int)((lastFix >> 24) & 255L));
        }
        // Kept so compactStore can write it again after clearing the log.
        pendingRecord = rec;
        appendEntry(rec);
    }

    public final Vector loadMessages()
    {
        RecordStore rs = null;
        Vector result = new Vector();
        synchronized (this)
        {
            try
            {
                rs = RecordStore.openRecordStore(messagesStoreName, true);
                // Assumes record ids 1..n. This holds because saveMessages deletes and recreates
                // the store before adding records.
                for (int i = 1; i <= rs.getNumRecords(); i++)
                {
                    byte idata[] = rs.getRecord(i);
                    ProfileRecord r = new ProfileRecord();
                    String remaining = new String(idata, 0, idata.length);
                    // Layout: one flag character, then timestamp, a comma, sender address, a comma,
                    // sender profile up to and including the first '}', and the rest for r.parse.
                    // Shorter records skip parsing but are still added.
                    if (remaining.length() >= 14)
                    {
                        String packChars = "AaB1bCc2DdE3eFf4GgH5hIi6JjK7kLl8MmN9nOo0PpQqRrSsT[tUuVvWwXxYy]Zz";
                        // The character's index in packChars holds the flags: bit 0 is flagged,
                        // bit 1 is hidden, and the higher bits are tier.
                        int flagCode = packChars.indexOf(remaining.substring(0, 1));
                        r.flagged = (flagCode & 1) != 0;
                        r.hidden = (flagCode & 2) != 0;
                        r.tier = (byte)(flagCode >> 2);
                        remaining = remaining.substring(1);
                        int comma = remaining.indexOf(",");
                        r.timestamp = Codec.parseNumber(remaining.substring(0, comma));
                        remaining = remaining.substring(comma + 1);
                        comma = remaining.indexOf(",");
                        r.senderAddress = remaining.substring(0, comma);
                        remaining = remaining.substring(comma + 1);
                        int braceEnd = remaining.indexOf('}');
                        r.senderProfile = remaining.substring(0, braceEnd + 1);
                        remaining = remaining.substring(braceEnd + 1);
                        r.parse(remaining);
                    }
                    r.senderProfile = decodeField(r.senderProfile);
                    r.kind = 1;
                    r.note = "";
                    result.addElement(r);
                }
            }
            catch (Exception e)
            {
            }
        }
        try
        {
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public final void saveMessages(Vector messages)
    {
        RecordStore rs = null;
        synchronized (this)
        {
            try
            {
                // Deleting first restarts record ids at 1, which loadMessages relies on.
                RecordStore.deleteRecordStore(messagesStoreName);
            }
            catch (Exception e)
            {
            }
            try
            {
                rs = RecordStore.openRecordStore(messagesStoreName, true, 1, true);
                for (int i = 0; i < messages.size(); i++)
                {
                    ProfileRecord r = (ProfileRecord)messages.elementAt(i);
                    String saved = r.senderProfile;
                    // The stored form is encoded, and r.senderProfile is put back afterwards, so the
                    // caller's objects keep the decoded text.
                    r.senderProfile = encodeField(r.senderProfile);
                    String packChars = "AaB1bCc2DdE3eFf4GgH5hIi6JjK7kLl8MmN9nOo0PpQqRrSsT[tUuVvWwXxYy]Zz";
                    int flagCode = r.tier << 2;
                    if (r.flagged)
                    {
                        flagCode = flagCode | 1;
                    }
                    if (r.hidden)
                    {
                        flagCode = flagCode | 2;
                    }
                    String line = "";
                    // The mask 63 keeps the index inside the 64-character table, so a tier above
                    // 15 wraps. For example, tier 2 with flagged gives 8 | 1 = 9.
                    line = line + packChars.charAt(flagCode & 63);
                    line = line + Codec.encode(r.timestamp);
                    line = line + "," + r.senderAddress + "," + r.senderProfile;
                    line = line + r.toString();
                    r.senderProfile = saved;
                    byte idata[] = line.getBytes();
                    rs.addRecord(idata, 0, idata.length);
                }
            }
            catch (Exception e)
            {
            }
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * The inbox, kept in memory and written by saveMessages.
     */
    public final Vector getMessages()
    {
        return inbox;
    }

    public final void remove(ProfileRecord r)
    {
        inbox.removeElement(r);
    }

    public final void save()
    {
        saveMessages(inbox);
    }

    public final void mergeNames(Hashtable idToName)
    {
        synchronized (profile)
        {
            for (Enumeration fe = friends.elements(); fe.hasMoreElements();)
            {
                Relation f = (Relation)fe.nextElement();
                MessageSummary pr = (MessageSummary)idToName.get(f.key);
                if (pr != null)
                {
                    f.value = pr.profile;
                }
            }
            for (Enumeration be = blocks.elements(); be.hasMoreElements();)
            {
                Relation b = (Relation)be.nextElement();
                MessageSummary pr = (MessageSummary)idToName.get(b.key);
                if (pr != null)
                {
                    b.value = pr.profile;
                }
            }
        }
    }

    public static Relation parseEntry(String csv)
    {
        Relation r = new Relation();
        // Splits at the first comma only, so the value may hold commas. A line with no comma makes
        // substring throw.
        int comma = csv.indexOf(",");
        r.key = csv.substring(0, comma);
        r.value = csv.substring(comma + 1);
        return r;
    }

    public static String formatEntry(Relation r)
    {
        return r.key + "," + r.value;
    }

    public final void removeFriend(String id)
    {
        synchronized (profile)
        {
            friends.remove(id);
        }
        saveAll(friendsFlag);
    }

    public final void removeBlock(String id)
    {
        synchronized (profile)
        {
            blocks.remove(id);
        }
        saveAll(blocksFlag);
    }

    private static String decodeField(String raw)
    {
        AlertFilter pr = new AlertFilter();
        pr.decode(raw, true);
        return pr.encode(true, false);
    }

    /**
     * The stored form drops url, summary and presence bits 0x8000 and 0x4000.
     */
    private static String encodeField(String raw)
    {
        AlertFilter pr = new AlertFilter();
        pr.decode(raw, false);
        pr.url = "";
        pr.summary = "";
        pr.presenceMask = pr.presenceMask & (~0x8000 & ~0x4000);
        return pr.encode(true, true);
    }

    public final boolean addFriend(String id, String data)
    {
        if (isFriend(id))
        {
            return true;
        }
        int saveFlags = friendsFlag;
        Relation f = new Relation();
        f.key = id;
        f.value = data;
        synchronized (profile)
        {
            // Adding a friend takes the id off the blocks list and saves that list too.
            if (blocks.remove(id) != null)
            {
                saveFlags = saveFlags | blocksFlag;
            }
            // The limit of 20 counts friends and blocks together and is checked after the removal
            // above. A refusal saves nothing.
            if (friends.size() + blocks.size() >= 20)
            {
                return false;
            }
            friends.put(id, f);
        }
        saveAll(saveFlags);
        return true;
    }

    public final boolean addBlock(String id, String data)
    {
        if (isBlocked(id))
        {
            return true;
        }
        int saveFlags = blocksFlag;
        Relation b = new Relation();
        b.key = id;
        b.value = data;
        synchronized (profile)
        {
            // Adding a block takes the id off the friends list and saves that list too.
            if (friends.remove(id) != null)
            {
                saveFlags = saveFlags | friendsFlag;
            }
            if (friends.size() + blocks.size() >= 20)
            {
                return false;
            }
            blocks.put(id, b);
        }
        saveAll(saveFlags);
        return true;
    }

    public final boolean isFriend(String id)
    {
        return friends.containsKey(id);
    }

    public final boolean isBlocked(String id)
    {
        return blocks.containsKey(id);
    }

    public ProfileStore()
    {
        profile = new AlertFilter();
        friends = new Hashtable();
        blocks = new Hashtable();
        try
        {
            recordEnum = null;
            // If the store cannot be opened, recordStore stays null and appendEntry does nothing.
            recordStore = RecordStore.openRecordStore(discoveryStoreName, true, 1, true);
            scanRecords();
        }
        catch (Exception e)
        {
            recordStore = null;
        }
    }

    public final void closeStores()
    {
        try
        {
            // Writes the type-6 close marker before the final flush.
            writeRecordType6();
            saveCurrentRecord();
            recordEnum = null;
            if (recordStore != null)
            {
                recordStore.closeRecordStore();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * saveFlags combines profileFlag, friendsFlag and blocksFlag. Each chosen store is deleted and
     * rebuilt from record 1. This always returns true.
     */
    public final boolean saveAll(int saveFlags)
    {
        RecordStore rs = null;
        byte idata[] = new byte[5];
        synchronized (profile)
        {
            if ((saveFlags & profileFlag) != 0)
            {
                try
                {
                    RecordStore.deleteRecordStore(profileStoreName);
                }
                catch (Exception e)
                {
                }
                try
                {
                    rs = RecordStore.openRecordStore(profileStoreName, true, 1, true);
                    // Record order must match loadAll: 1 profile line, 2 flag bytes, 3 status, 4
                    // to 6 alert values, 7 headline, 8 signature.
                    String line = profile.encode(false, false);
                    byte rec[] = line.getBytes();
                    rs.addRecord(rec, 0, rec.length);
                    idata[0] = 0;
                    idata[0] |= alertsOn ? 1 : 0;
                    idata[0] |= hideOnline ? 2 : 0;
                    idata[0] |= ignoreStrangers ? 4 : 0;
                    idata[0] |= blockInvites ? 8 : 0;
                    idata[0] |= showAge ? 16 : 0;
                    idata[0] |= showPhoto ? 32 : 0;
                    idata[0] |= showLocation ? 64 : 0;
                    idata[0] |= allowMessages ? 128 : 0;
                    idata[1] = 0;
                    idata[1] |= soundOn ? 1 : 0;
                    idata[1] |= vibrateOn ? 2 : 0;
                    idata[1] |= autoReply ? 4 : 0;
                    idata[1] |= showTyping ? 8 : 0;
                    idata[1] |= readReceipts ? 16 : 0;
                    idata[1] |= alertEnabled[0] ? 32 : 0;
                    idata[1] |= alertEnabled[1] ? 64 : 0;
                    idata[1] |= alertEnabled[2] ? 128 : 0;
                    idata[2] = 0;
                    idata[2] |= codeLogging ? 1 : 0;
                    idata[2] |= contactLogging ? 2 : 0;
                    idata[2] |= locationLogging ? 4 : 0;
                    idata[2] |= pairingLogging ? 8 : 0;
                    idata[2] |= visitLogging ? 16 : 0;
                    idata[2] |= giftLogging ? 32 : 0;
                    idata[2] |= photoLogging ? 64 : 0;
                    idata[2] |= thirdPartyOk ? 128 : 0;
                    // Only the low 8 bits of level are stored.
                    idata[3] |= level;
                    idata[4] = 0;
                    idata[4] |= needsRepair ? 4 : 0;
                    rs.addRecord(idata, 0, idata.length);
                    rec = status.getBytes();
                    rs.addRecord(rec, 0, rec.length);
                    for (int i = 0; i <= 2; i++)
                    {
                        rec = alertValues[i].getBytes();
                        rs.addRecord(rec, 0, rec.length);
                    }
                    rec = headline.getBytes();
                    rs.addRecord(rec, 0, rec.length);
                    rec = signature.getBytes();
                    rs.addRecord(rec, 0, rec.length);
                    rs.closeRecordStore();
                }
                catch (Exception e)
                {
                }
            }
            // The close is repeated in case the block above threw before closing. Closing an
            // already closed or null store throws, and that is ignored.
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
            }
            if ((saveFlags & friendsFlag) != 0)
            {
                try
                {
                    RecordStore.deleteRecordStore(friendsStoreName);
                }
                catch (Exception e)
                {
                }
                try
                {
                    rs = RecordStore.openRecordStore(friendsStoreName, true, 1, true);
                    for (Enumeration e = friends.elements(); e.hasMoreElements();)
                    {
                        Relation p = (Relation)e.nextElement();
                        String saved = p.value;
                        p.value = encodeField(p.value);
                        String csv = formatEntry(p);
                        p.value = saved;
                        byte rec[] = csv.getBytes();
                        rs.addRecord(rec, 0, rec.length);
                    }
                    rs.closeRecordStore();
                }
                catch (Exception e)
                {
                }
            }
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
            }
            if ((saveFlags & blocksFlag) != 0)
            {
                try
                {
                    RecordStore.deleteRecordStore(blocksStoreName);
                }
                catch (Exception e)
                {
                }
                try
                {
                    rs = RecordStore.openRecordStore(blocksStoreName, true, 1, true);
                    for (Enumeration e = blocks.elements(); e.hasMoreElements();)
                    {
                        Relation p = (Relation)e.nextElement();
                        String saved = p.value;
                        p.value = encodeField(p.value);
                        String csv = formatEntry(p);
                        p.value = saved;
                        byte rec[] = csv.getBytes();
                        rs.addRecord(rec, 0, rec.length);
                    }
                    rs.closeRecordStore();
                }
                catch (Exception e)
                {
                }
            }
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
            }
        }
        return true;
    }

    public final boolean loadAll()
    {
        RecordStore rs = null;
        // Defaults are set first, so any record that is missing or too short leaves these values
        // in place.
        alertsOn = true;
        hideOnline = false;
        showAge = true;
        showPhoto = true;
        showLocation = true;
        ignoreStrangers = false;
        blockInvites = false;
        soundOn = true;
        vibrateOn = false;
        autoReply = true;
        showTyping = true;
        readReceipts = true;
        allowMessages = false;
        alertEnabled[0] = false;
        alertEnabled[1] = false;
        alertEnabled[2] = false;
        contactLogging = true;
        alertValues[0] = "";
        alertValues[1] = "";
        alertValues[2] = "";
        status = "";
        headline = "";
        signature = "";
        level = 0;
        locationLogging = true;
        pairingLogging = true;
        visitLogging = true;
        giftLogging = true;
        thirdPartyOk = true;
        photoLogging = true;
        needsRepair = false;
        synchronized (profile)
        {
            try
            {
                rs = RecordStore.openRecordStore(profileStoreName, true);
                if (rs.getNumRecords() > 0)
                {
                    byte rec[] = rs.getRecord(1);
                    if (rec != null)
                    {
                        String line = new String(rec, 0, rec.length);
                        if (!profile.decode(line, false))
                        {
                            profile = new AlertFilter();
                        }
                    }
                }
                if (rs.getNumRecords() > 1)
                {
                    byte rec[] = rs.getRecord(2);
                    alertsOn = (rec[0] & 1) != 0;
                    hideOnline = (rec[0] & 2) != 0;
                    ignoreStrangers = (rec[0] & 4) != 0;
                    blockInvites = (rec[0] & 8) != 0;
                    showAge = (rec[0] & 16) != 0;
                    showPhoto = (rec[0] & 32) != 0;
                    showLocation = (rec[0] & 64) != 0;
                    allowMessages = (rec[0] & 128) != 0;
                    // Each flag byte is read only if the record is long enough, so shorter flag
                    // records still load.
                    if (rec.length > 1)
                    {
                        soundOn = (rec[1] & 1) != 0;
                        vibrateOn = (rec[1] & 2) != 0;
                        autoReply = (rec[1] & 4) != 0;
                        showTyping = (rec[1] & 8) != 0;
                        readReceipts = (rec[1] & 16) != 0;
                        alertEnabled[0] = (rec[1] & 32) != 0;
                        alertEnabled[1] = (rec[1] & 64) != 0;
                        alertEnabled[2] = (rec[1] & 128) != 0;
                        if (rec.length > 2)
                        {
                            codeLogging = (rec[2] & 1) != 0;
                            contactLogging = (rec[2] & 2) != 0;
                            locationLogging = (rec[2] & 4) != 0;
                            pairingLogging = (rec[2] & 8) != 0;
                            visitLogging = (rec[2] & 16) != 0;
                            giftLogging = (rec[2] & 32) != 0;
                            photoLogging = (rec[2] & 64) != 0;
                            thirdPartyOk = (rec[2] & 128) != 0;
                            if (rec.length > 3)
                            {
                                // A stored value above 127 reads back as negative because byte is
                                // signed.
                                level = rec[3];
                            }
                            if (rec.length > 4)
                            {
                                needsRepair = (rec[4] & 4) != 0;
                            }
                        }
                    }
                }
                if (rs.getNumRecords() > 2)
                {
                    byte rec[] = rs.getRecord(3);
                    if (rec != null)
                    {
                        status = new String(rec, 0, rec.length);
                    }
                }
                for (int i = 0; i <= 2; i++)
                {
                    if (rs.getNumRecords() > i + 3)
                    {
                        byte rec[] = rs.getRecord(i + 4);
                        if (rec != null)
                        {
                            alertValues[i] = new String(rec, 0, rec.length);
                        }
                    }
                    else
                    {
                        alertValues[i] = "";
                    }
                }
                if (rs.getNumRecords() > 6)
                {
                    byte rec[] = rs.getRecord(7);
                    if (rec != null)
                    {
                        headline = new String(rec, 0, rec.length);
                    }
                }
                if (rs.getNumRecords() > 7)
                {
                    byte rec[] = rs.getRecord(8);
                    if (rec != null)
                    {
                        signature = new String(rec, 0, rec.length);
                    }
                }
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
            }
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
            }
            try
            {
                friends.clear();
                rs = RecordStore.openRecordStore(friendsStoreName, true);
                for (int i = 1; i <= rs.getNumRecords(); i++)
                {
                    byte idata[] = rs.getRecord(i);
                    String remaining = new String(idata, 0, idata.length);
                    Relation f = parseEntry(remaining);
                    f.value = decodeField(f.value);
                    friends.put(f.key, f);
                }
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
            }
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
            }
            try
            {
                blocks.clear();
                rs = RecordStore.openRecordStore(blocksStoreName, true);
                for (int i = 1; i <= rs.getNumRecords(); i++)
                {
                    byte idata[] = rs.getRecord(i);
                    String remaining = new String(idata, 0, idata.length);
                    Relation b = parseEntry(remaining);
                    b.value = decodeField(b.value);
                    blocks.put(b.key, b);
                }
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
            }
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
            }
        }
        return true;
    }

    private static boolean parseFlag(char c)
    {
        if (c == '1')
        {
            return true;
        }
        return false;
    }

    /**
     * Each position holds one flag; only '1' counts as true. Positions past the end of the string
     * leave their flags unchanged. The order must match serializeFlags.
     */
    public final void restoreFlags(String saved)
    {
        if (saved.length() > 0)
        {
            alertsOn = parseFlag(saved.charAt(0));
        }
        if (saved.length() > 1)
        {
            hideOnline = parseFlag(saved.charAt(1));
        }
        if (saved.length() > 2)
        {
            ignoreStrangers = parseFlag(saved.charAt(2));
        }
        if (saved.length() > 3)
        {
            blockInvites = parseFlag(saved.charAt(3));
        }
        if (saved.length() > 4)
        {
            showAge = parseFlag(saved.charAt(4));
        }
        if (saved.length() > 5)
        {
            showPhoto = parseFlag(saved.charAt(5));
        }
        if (saved.length() > 6)
        {
            showLocation = parseFlag(saved.charAt(6));
        }
        if (saved.length() > 7)
        {
            allowMessages = parseFlag(saved.charAt(7));
        }
        if (saved.length() > 8)
        {
            soundOn = parseFlag(saved.charAt(8));
        }
        if (saved.length() > 9)
        {
            vibrateOn = parseFlag(saved.charAt(9));
        }
        if (saved.length() > 10)
        {
            autoReply = parseFlag(saved.charAt(10));
        }
        if (saved.length() > 11)
        {
            showTyping = parseFlag(saved.charAt(11));
        }
        if (saved.length() > 12)
        {
            readReceipts = parseFlag(saved.charAt(12));
        }
        if (saved.length() > 13)
        {
            codeLogging = parseFlag(saved.charAt(13));
        }
        if (saved.length() > 14)
        {
            contactLogging = parseFlag(saved.charAt(14));
        }
        if (saved.length() > 15)
        {
            alertEnabled[0] = parseFlag(saved.charAt(15));
        }
        if (saved.length() > 16)
        {
            alertEnabled[1] = parseFlag(saved.charAt(16));
        }
        if (saved.length() > 17)
        {
            alertEnabled[2] = parseFlag(saved.charAt(17));
        }
        if (saved.length() > 18)
        {
            thirdPartyOk = parseFlag(saved.charAt(18));
        }
    }

    private static char flagChar(boolean value)
    {
        if (value)
        {
            return '1';
        }
        return '0';
    }

    /**
     * Produces 19 characters of '0' or '1' in the order that restoreFlags reads them.
     */
    public final String serializeFlags()
    {
        String saved = "";
        saved += flagChar(alertsOn);
        saved += flagChar(hideOnline);
        saved += flagChar(ignoreStrangers);
        saved += flagChar(blockInvites);
        saved += flagChar(showAge);
        saved += flagChar(showPhoto);
        saved += flagChar(showLocation);
        saved += flagChar(allowMessages);
        saved += flagChar(soundOn);
        saved += flagChar(vibrateOn);
        saved += flagChar(autoReply);
        saved += flagChar(showTyping);
        saved += flagChar(readReceipts);
        saved += flagChar(codeLogging);
        saved += flagChar(contactLogging);
        saved += flagChar(alertEnabled[0]);
        saved += flagChar(alertEnabled[1]);
        saved += flagChar(alertEnabled[2]);
        saved += flagChar(thirdPartyOk);
        return saved;
    }
}
