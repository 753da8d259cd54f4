package solmenix;

import unnamed.InputField;
import unnamed.SelectList;

/**
 * The user's own profile: nickname, birth year, gender and mood.
 */
public final class ProfileEditor extends MessageScreen {
    private final InputField nickname;
    private final InputField year;
    private final SelectList gender;
    private final SelectList mood;

    public ProfileEditor(App app) {
        super(app, "My Profile");
        AlertFilter profile = app.data.profile;
        ProfileBackCommand back = new ProfileBackCommand(this, "Back", app.backIcon);
        registerCommand(back);
        demoteCommand(back);
        ProfileSaveCommand save = new ProfileSaveCommand(this, "Save", app.confirmIcon);
        registerCommand(save);
        promoteCommand(save);
        nickname = new InputField(profile.label);
        nickname.setMaxSize(20);
        addTitledText("Nickname:", nickname, 60);
        year = new InputField(profile.year > 0 ? String.valueOf(profile.year) : "");
        year.setMaxSize(4);
        addTitledText("Birth year:", year, 60);
        gender = new SelectList(new String[] { "Female", "Male" });
        gender.select(profile.male ? 1 : 0);
        addTitledText("Gender:", gender, 60);
        mood = new SelectList(Codec.moodNames);
        mood.select(profile.mood);
        addTitledText("Mood:", mood, 60);
    }

    /** Keeps what the fields hold as the profile, saves it and ends the editor. */
    static void finish(ProfileEditor editor) {
        ProfileStore data = editor.app.data;
        data.profile.label = editor.nickname.getText().trim();
        data.profile.year = Codec.toInt(editor.year.getText());
        data.profile.male = editor.gender.getSelection() == 1;
        data.profile.mood = (byte) editor.mood.getSelection();
        data.saveAll(ProfileStore.profileFlag);
        editor.setResult(1);
    }
}
