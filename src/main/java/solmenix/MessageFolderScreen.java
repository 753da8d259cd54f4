package solmenix;

import java.util.Vector;
import unnamed.ObjectList;

//
//  CLASS DEFINITION
//

public final class MessageFolderScreen extends MessageScreen {
	// object references
	private ObjectList		list;
	
	// variables
	private int				filter				= 1;
	/**
	 * Indexed by filter, so filter must stay in 0 to 5 or setTitle throws.
	 */
	private String []		folderNames			= { "All Messages", "MoMail", "Alerts", "Promotions", "Local News", "Venue News" };

	//
	//  LIST CONSTRUCTION
	//
	
	private void buildList () {
		// build list
		clearItems();
		list = new ObjectList();
		list.setItemFactory(new MessageRowRenderer(this));

		// add list to screen
		addItem(list);

		// load all matching records
		Vector ob = app.data.getMessages();
		setTitle(folderNames[filter]);

		// Walks from the end, so the last stored message is listed first. A record that fails the
		// cast is skipped.
		for (int i = ob.size() - 1; i >= 0; i--)
			try {
				BaseMessage m = (BaseMessage) ob.elementAt(i);

				boolean match;

				// Filter 1 keeps kinds 0 and 1, filters 2 to 5 all keep kind 5, and any other
				// value, including 0, keeps everything.
				switch (filter) {
					case 1:
						match = m.kind == 0 || m.kind == 1;
						break;
	
					case 2:
					case 3:
					case 4:
					case 5:
						match = m.kind == 5;
						break;

					default:
						match = true;
						break;
				}
	
				if (match) list.addItem(m);
			} catch (Exception exception) {}
	}
	
	//
	//  FILTER CHOOSING
	//
	
	private void chooseFilter () {
		ListMenu dialog = new ListMenu(app, "View");
		dialog.addItem("All");
		dialog.addItem("Inbox");
		dialog.addItem("Alerts");
		dialog.addItem("Promotions");
		dialog.addItem("Local News");
		dialog.addItem("Venue News");
		dialog.select(filter);

		// The dialog rows follow the folderNames order, so the chosen index also serves as the
		// filter and title index.
		filter = dialog.getSelectedIndex();
		buildList();
		repaint();
	}
	
	//
	//  CONSTRUCTION
	//
	
	public MessageFolderScreen(App app, int filter) {
		super(app, " ");
		this.filter = filter;
		addMenuItem("Back", app.backIcon, 2, 2);
		addMenuItem("Action", app.actionIcon, 1, 1);
		buildList();
	}

	//
	//  MESSAGE MENU
	//
	
	// this is for the popup menu in the message folder screen
	protected final boolean shouldContinue (int result) {
		// handle the first menu item
		if (result == 1) {
			// look up the selected record before we show the menu
			int i;
			ProfileRecord rec;
			boolean handled;

			// No selection, an out-of-range index or an empty row counts as unhandled and falls
			// through to the filter chooser.
			if ((i = list.getSelectedIndex()) < 0 ||
					i >= this.list.size() || 
					(rec = (ProfileRecord) this.list.asView().getItem(i)) == null) {
				handled = false;
			} else {
				handled = true;

				// build the menu
				AlertFilter f = new AlertFilter();
				boolean valid = f.decode(rec.senderProfile, false);
				ActionMenu menu = new ActionMenu(this.app, rec.senderAddress, valid, true);
				int selected = menu.getSelected();
	
				switch (selected) {
					// message
					case 1:
						setNext(new AlertScreen(app, rec));
						break;
	
					// friends and blocks
					case 2:
					case 3:
						// Friend and block toggles apply only when the stored encoding decodes.
						// The list is refreshed either way.
						if (valid) {
							if (selected == 2) {
								if (this.app.data.isFriend(rec.senderAddress))
									this.app.data.removeFriend(rec.senderAddress);
								else if (!this.app.data.addFriend(rec.senderAddress, f.encode(false, false)))
									showFullError(true);
							} else {
								if (this.app.data.isBlocked(rec.senderAddress))
									this.app.data.removeBlock(rec.senderAddress);
								else if (!this.app.data.addBlock(rec.senderAddress, f.encode(false, false)))
									showFullError(false);
							}
						}
						
						list.refresh();
						break;
	
					// delete
					case 5:
						// The store entry and the row at the same index are removed, then the
						// store is saved so the deletion persists.
						app.data.remove(rec);
						list.asView().removeItem(i);
						app.data.save();
						break;

					// filter, chosen below
					case 6:
						handled = false;
						break;
				}
			}
			
			// if nothing was handled, let the user choose a filter
			if (!handled) this.chooseFilter();
			
			// never continue
			return false;
		}
		
		// no match, so continue
		return true;
	}
}
