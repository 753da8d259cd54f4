package solmenix;

import java.util.Calendar;

import unnamed.ItemField;

/**
 * A nearby person's profile, read only; fields that the person hides are left out.
 */
final class ProfileScreen extends MessageScreen {
    ProfileScreen(App app, String title, String subject, AlertFilter profile) {
        super(app, title);
        addMenuItem("Back", app.backIcon, 1, 2);
        addTitledText("Nickname:", new ItemField(profile.label), 60);
        if ((profile.presenceMask & 1) != 0)
            addTitledText("Gender:", new ItemField(profile.male ? "Male" : "Female"), 60);
        if ((profile.presenceMask & 2) != 0 && profile.year >= 1900)
            addTitledText("Age:", new ItemField(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - profile.year)), 60);
        if ((profile.presenceMask & 4) != 0)
            addTitledText("Mood:", new ItemField(Codec.moodNames[profile.mood]), 60);
        if (profile.summary.length() > 0)
            addWrappedText(profile.summary, false);
    }
}
