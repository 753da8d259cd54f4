package solmenix;

import unnamed.CheckBoxItem;
import unnamed.InputField;
import unnamed.SelectList;

/**
 * The three alerts: each on or off, with a name and what a profile must show to match.
 */
final class AlertsScreen extends MessageScreen {
    private final CheckBoxItem[] enabled = new CheckBoxItem[3];
    private final InputField[] names = new InputField[3];
    private final SelectList[] genders = new SelectList[3];
    private final InputField[] minAges = new InputField[3];
    private final InputField[] maxAges = new InputField[3];
    private final SelectList[] moods = new SelectList[3];

    AlertsScreen(App app) {
        super(app, "Alerts");
        addMenuItem("Cancel", app.cancelIcon, 2, 2);
        addMenuItem("Save", app.confirmIcon, 1, 0);
        String[] moodNames = new String[Codec.moodNames.length + 1];
        moodNames[0] = "Any";
        System.arraycopy(Codec.moodNames, 0, moodNames, 1, Codec.moodNames.length);
        for (int i = 0; i < 3; i++) {
            AlertMessage alert = new AlertMessage(i + 1);
            alert.parse(app.data.alertValues[i]);
            enabled[i] = new CheckBoxItem("Alert " + (i + 1) + " on");
            addItem(enabled[i]);
            enabled[i].setChecked(app.data.alertEnabled[i]);
            names[i] = new InputField(alert.text);
            addTitledText("Name:", names[i], 60);
            genders[i] = new SelectList(new String[] { "Any", "Male", "Female" });
            genders[i].select(alert.gender);
            addTitledText("Gender:", genders[i], 60);
            minAges[i] = new InputField(alert.minAge > 0 ? String.valueOf(alert.minAge) : "");
            addTitledText("Age from:", minAges[i], 60);
            maxAges[i] = new InputField(alert.maxAge > 0 ? String.valueOf(alert.maxAge) : "");
            addTitledText("Age to:", maxAges[i], 60);
            moods[i] = new SelectList(moodNames);
            moods[i].select(alert.mood + 1);
            addTitledText("Mood:", moods[i], 60);
        }
    }

    /** Save (1) keeps the alerts with the profile; Cancel (2) leaves them. */
    protected final boolean shouldContinue(int action) {
        if (action == 1) {
            for (int i = 0; i < 3; i++) {
                AlertMessage alert = new AlertMessage(i + 1);
                String name = names[i].getText().replace('|', ' ').trim();
                if (name.length() > 0)
                    alert.text = name;
                alert.gender = genders[i].getSelection();
                alert.minAge = Codec.toInt(minAges[i].getText());
                alert.maxAge = Codec.toInt(maxAges[i].getText());
                alert.mood = moods[i].getSelection() - 1;
                app.data.alertEnabled[i] = enabled[i].isChecked();
                app.data.alertValues[i] = alert.toString();
            }
            app.data.saveAll(ProfileStore.profileFlag);
        }
        return true;
    }
}
