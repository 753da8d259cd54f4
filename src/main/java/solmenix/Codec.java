package solmenix;

/**
 * Text forms shared by the stores, the wire and the screens.
 */
public final class Codec {
    /** ProfileItem shows moodNames[mood], and the mood strip has a cell for each. */
    public static final String[] moodNames = { "Happy", "Chatty", "Flirty", "Bored", "Busy", "Sad" };

    /** Visibility choices and their bits in the profile's presenceMask; bit 1 shows the gender. */
    public static final String[] optionNames = { "Show my gender", "Show my age", "Show my mood" };
    public static final int[] optionMasks = { 1, 2, 4 };

    /** Two hex digits to a byte. */
    public static byte parseHex(String hex) {
        return (byte) Integer.parseInt(hex, 16);
    }

    public static String encode(long value) {
        return Long.toString(value, 36);
    }

    public static long parseNumber(String text) {
        return Long.parseLong(text, 36);
    }

    public static int parseTime(String text) {
        return (int) parseNumber(text);
    }

    /** A decimal field; text that is no number gives 0. */
    public static int toInt(String text) {
        return (int) toLong(text);
    }

    public static long toLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Eight hex digits; a changed character always changes them. */
    public static String checksum(String text) {
        int sum = 7;
        for (int i = 0; i < text.length(); i++)
            sum = sum * 31 + text.charAt(i);
        String hex = Integer.toHexString(sum);
        while (hex.length() < 8)
            hex = "0" + hex;
        return hex;
    }

    private static int readInt(byte[] data, int pos) {
        return (data[pos] & 255) | ((data[pos + 1] & 255) << 8) | ((data[pos + 2] & 255) << 16) | ((data[pos + 3] & 255) << 24);
    }

    /**
     * One contact-log record as text, a line an entry: its name, its time in seconds since
     * ProfileStore's epoch, and its payload. A zero type, an unknown type or an entry that runs
     * past the end ends the text.
     */
    public static String decode(byte[] record) {
        StringBuffer out = new StringBuffer();
        int pos = 0;
        while (pos < record.length && record[pos] != 0) {
            int type = record[pos];
            int length = type == 1 ? 9 : type == 2 ? 17 : type == 3 || type == 4 ? 13 : type == 5 || type == 6 ? 5 : 0;
            if (length == 0 || pos + length > record.length)
                break;
            out.append(new String[] { "contact", "position", "shared", "code", "open", "close" }[type - 1]);
            out.append(' ').append(readInt(record, pos + 1));
            if (type == 1)
                out.append(' ').append(readInt(record, pos + 5));
            else if (type == 2)
                out.append(' ').append(readInt(record, pos + 5)).append(' ').append(readInt(record, pos + 9)).append(' ').append(readInt(record, pos + 13));
            else if (type == 3 || type == 4) {
                out.append(' ');
                for (int i = pos + 5; i < pos + 13; i++)
                    out.append(Integer.toHexString((record[i] & 255) | 256).substring(1));
            }
            out.append('\n');
            pos += length;
        }
        return out.toString();
    }
}
