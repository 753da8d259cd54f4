package solmenix;

/**
 * One of the three alerts: "name|gender|minimum age|maximum age|mood", as the Alerts screen keeps
 * it in ProfileStore.alertValues. Gender 0 is any, 1 male, 2 female; an age of 0 and a mood of -1
 * ask for nothing.
 */
public final class AlertMessage {
    public String text;
    public int gender;
    public int minAge;
    public int maxAge;
    public int mood = -1;

    public AlertMessage(int number) {
        text = "Alert " + number;
    }

    /** Text that is not of this form leaves every criterion open. */
    public final void parse(String value) {
        gender = 0;
        minAge = 0;
        maxAge = 0;
        mood = -1;
        String[] fields = new String[4];
        for (int i = 0; i < 4; i++) {
            int bar = value.indexOf('|');
            if (bar < 0)
                return;
            fields[i] = value.substring(0, bar);
            value = value.substring(bar + 1);
        }
        if (fields[0].length() > 0)
            text = fields[0];
        gender = Codec.toInt(fields[1]);
        minAge = Codec.toInt(fields[2]);
        maxAge = Codec.toInt(fields[3]);
        mood = value.length() > 0 ? Codec.toInt(value) : -1;
    }

    public final String toString() {
        return text + "|" + gender + "|" + minAge + "|" + maxAge + "|" + mood;
    }
}
