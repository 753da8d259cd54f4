package solmenix;

import java.util.Calendar;
import java.util.Vector;

/**
 * A person's profile, as text: "{" and a form mark ('s' stored, 'p' otherwise), then the fields
 * separated by '|', then "}". Only url and summary depend on full. '%', '|', '}' and line breaks
 * in a field are written as '%' and two hex digits, so the text holds no '}' before its end.
 */
public final class AlertFilter {
    public String label = "";
    public int year;
    public boolean male;
    /** visibility bits, Codec.optionMasks: 1 gender, 2 age, 4 mood */
    public int presenceMask = 7;
    /** an index into Codec.moodNames */
    public byte mood;
    public String url = "";
    public String summary = "";

    public final String encode(boolean full, boolean stored) {
        StringBuffer out = new StringBuffer("{");
        out.append(stored ? 's' : 'p').append(escape(label)).append('|').append(year).append('|').append(male ? 1 : 0);
        out.append('|').append(presenceMask).append('|').append(mood);
        if (full)
            out.append('|').append(escape(url)).append('|').append(escape(summary));
        return out.append('}').toString();
    }

    /** Returns false, and changes nothing, when the text is not a profile in that form. */
    public final boolean decode(String text, boolean stored) {
        if (text == null || text.length() < 3 || !text.startsWith(stored ? "{s" : "{p") || text.indexOf('}') != text.length() - 1)
            return false;
        Vector fields = new Vector();
        String rest = text.substring(2, text.length() - 1);
        try {
            for (int bar = rest.indexOf('|'); bar >= 0; bar = rest.indexOf('|')) {
                fields.addElement(unescape(rest.substring(0, bar)));
                rest = rest.substring(bar + 1);
            }
            fields.addElement(unescape(rest));
            if (fields.size() != 5 && fields.size() != 7)
                return false;
            int newYear = Integer.parseInt((String) fields.elementAt(1));
            int gender = Integer.parseInt((String) fields.elementAt(2));
            int newMask = Integer.parseInt((String) fields.elementAt(3));
            int newMood = Integer.parseInt((String) fields.elementAt(4));
            if (newMood < 0 || newMood >= Codec.moodNames.length)
                return false;
            label = (String) fields.elementAt(0);
            year = newYear;
            male = gender == 1;
            presenceMask = newMask;
            mood = (byte) newMood;
        } catch (Exception e) {
            return false;
        }
        url = fields.size() > 5 ? (String) fields.elementAt(5) : "";
        summary = fields.size() > 5 ? (String) fields.elementAt(6) : "";
        return true;
    }

    /** Whether this profile meets the alert; a criterion on a hidden field is not met. */
    public final boolean matches(AlertMessage alert) {
        if (alert.gender != 0 && ((presenceMask & 1) == 0 || male != (alert.gender == 1)))
            return false;
        if (alert.minAge > 0 || alert.maxAge > 0) {
            int age = Calendar.getInstance().get(Calendar.YEAR) - year;
            if ((presenceMask & 2) == 0 || year < 1900 || age < alert.minAge || (alert.maxAge > 0 && age > alert.maxAge))
                return false;
        }
        return alert.mood < 0 || ((presenceMask & 4) != 0 && mood == alert.mood);
    }

    private static String escape(String text) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' || c == '|' || c == '}' || c == '\n' || c == '\r')
                out.append('%').append(Integer.toHexString(c | 256).substring(1));
            else
                out.append(c);
        }
        return out.toString();
    }

    private static String unescape(String text) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '%' && i + 2 < text.length()) {
                out.append((char) Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else
                out.append(text.charAt(i));
        }
        return out.toString();
    }
}
