/*
 * Form that takes a body of up to 250 characters for a fixed address. On a valid confirm, the form
 * hands the address and text to the app's messenger.
 */
package solmenix;

public final class SendMessageForm extends MessageScreen {
    private unnamed.InputField messageField;
    private String target;

    public SendMessageForm(App main, String address, String name, String body) {
        super(main, "Send Message");
        this.target = address;
        addMenuItem("Cancel", app.cancelIcon, 2, 2);
        addMenuItem("Send", app.confirmIcon, 1, 0);
        addTitledText("To:", new unnamed.ItemField(name), 60);
        addTitledText("Message:", new unnamed.ItemField(" "), 60);
        this.messageField = new unnamed.InputField(body);
        this.messageField.setMaxSize(250);
        addItem(this.messageField);
    }

    /**
     * Action code 1 needs at least 2 characters. Example: "a" raises an alert, and returning false
     * keeps the form open. Any other code returns true without sending.
     */
    protected final boolean shouldContinue(int actionCode) {
        if (actionCode == 1) {
            if (this.messageField.getText().length() < 2) {
                showAlert("Error", "Your message is too short", true);
                return false;
            }
            this.app.messenger.send(this.target, this.messageField.getText());
            return true;
        }
        return true;
    }
}
