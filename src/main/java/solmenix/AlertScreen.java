package solmenix;

import unnamed.ItemField;

/**
 * One message: who sent it, and its text.
 */
final class AlertScreen extends MessageScreen {
    AlertScreen(App app, ProfileRecord message) {
        super(app, "Message");
        addMenuItem("Back", app.backIcon, 1, 2);
        AlertFilter profile = new AlertFilter();
        SyncRecord venue = new SyncRecord();
        String from = message.senderAddress;
        if (profile.decode(message.senderProfile, false))
            from = profile.label;
        else if (venue.verifyAndParse("", message.senderAddress, message.senderProfile))
            from = venue.name;
        addTitledText("From:", new ItemField(from), 60);
        addWrappedText(message.text, false);
    }
}
