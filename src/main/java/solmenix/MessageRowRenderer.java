/*
 * Draws message list rows. For each row, createItem first fills a Profile with a title, subtitle,
 * relation and mark taken from the ProfileRecord and the contacts. It then copies these into the
 * top and bottom labels with matching icons. The same renderer instance is returned for every row,
 * so each call overwrites the labels set by the previous one.
 */
package solmenix;

final class MessageRowRenderer extends unnamed.CompositeItem implements unnamed.ItemFactory {
    private final MessageFolderScreen screen;
    private unnamed.ItemField topLabel;
    private unnamed.ItemField bottomLabel;
    private unnamed.ItemField spareLabel;

    public MessageRowRenderer(MessageFolderScreen owner) {
        this.screen = owner;
        this.topLabel = new unnamed.ItemField("");
        this.bottomLabel = new unnamed.ItemField("");
        this.spareLabel = new unnamed.ItemField("");
        // The bottom label is added to the row layout before the top label. spareLabel is never
        // placed in it.
        unnamed.CompositeItem rowLayout = new unnamed.CompositeItem(new unnamed.ItemListDefaults());
        rowLayout.add(this.bottomLabel);
        rowLayout.add(this.topLabel);
        add(rowLayout);
    }

    public final unnamed.BaseItem createItem(unnamed.ObjectList parent, Object item, int index, boolean inFocus) {
        Profile out = null;
        // An out-of-range index leaves out null, so both labels are cleared instead of filled.
        if (index >= 0 && index < parent.size()) {
            ProfileRecord msg = (ProfileRecord) item;
            AlertFilter profile = new AlertFilter();
            out = new Profile(this.screen);
            // A sender profile that decodes gives its label as title and a relation from the
            // contacts, favourite checked before blocked.
            if (profile.decode(msg.senderProfile, false)) {
                out.title = profile.label;
                if (this.screen.app.data.isFriend(msg.senderAddress)) {
                    out.relation = 1;
                } else if (this.screen.app.data.isBlocked(msg.senderAddress)) {
                    out.relation = 2;
                } else {
                    out.relation = 0;
                }
            } else {
                // Otherwise the title comes from a verified SyncRecord, or stays empty, with
                // relation 0.
                SyncRecord peerRec = new SyncRecord();
                if (peerRec.verifyAndParse("", msg.senderAddress, msg.senderProfile)) {
                    out.title = peerRec.name;
                } else {
                    out.title = "";
                }
                out.relation = 0;
            }
            out.subtitle = msg.text;
            // flagged wins over hidden: mark 2, 1, else 0, which picks the bottom icon below.
            if (msg.flagged) {
                out.mark = 2;
            } else if (msg.hidden) {
                out.mark = 1;
            } else {
                out.mark = 0;
            }
        }
        if (out == null) {
            this.topLabel.setText("");
            this.topLabel.setIcon(null);
            this.bottomLabel.setText("");
            this.bottomLabel.setIcon(null);
        } else {
            // Both texts get two leading spaces to separate them from their icons.
            this.topLabel.setText(new StringBuffer().append("  ").append(out.title).toString());
            this.bottomLabel.setText(new StringBuffer().append("  ").append(out.subtitle).toString());
            // mark 1 shows the hidden icon, mark 2 the marked icon, and any other value the plain
            // message icon.
            switch (out.mark) {
                case 1:
                    this.bottomLabel.setIcon(this.screen.app.hiddenIcon);
                    break;
                case 2:
                    this.bottomLabel.setIcon(this.screen.app.markedIcon);
                    break;
                default:
                    this.bottomLabel.setIcon(this.screen.app.messageIcon);
                    break;
            }
            // relation 1 shows the favourite icon, relation 2 the blocked icon, and relation 0 the
            // contact icon.
            switch (out.relation) {
                case 1:
                    this.topLabel.setIcon(this.screen.app.favoriteIcon);
                    break;
                case 2:
                    this.topLabel.setIcon(this.screen.app.blockedIcon);
                    break;
                default:
                    this.topLabel.setIcon(this.screen.app.contactIcon);
                    break;
            }
        }
        return this;
    }
}
