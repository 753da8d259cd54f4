/*
 * Shows a browsable list of people, built afresh by setMode from one of several sources: nearby
 * people from the messenger, those people filtered by friend or blocked status or by the enabled
 * alert criteria, or the stored friend and block relations. The mode field decides what the list
 * holds: Relation objects in the two MINE sections, MessageSummary objects otherwise. toPeerInfo
 * and shouldContinue both cast on that basis. shouldContinue handles the Action command by opening
 * a contact popup for the selected entry, and falls back to a view menu whose chosen index is
 * mapped back to a mode. setMode must run before any entry is queued or selected, because it
 * creates the list.
 */
package solmenix;

import java.util.Enumeration;
import java.util.Vector;

/**
 * User's connections
 */
public final class BrowseScreen extends MessageScreen {

	// sections
	static final int SECTION_AROUND = 1;
	static final int SECTION_FRIENDS = 2;
	static final int SECTION_FOES = 3;
	static final int SECTION_MATCHES = 4;
	static final int SECTION_ALERT1 = 5;
	static final int SECTION_ALERT2 = 6;
	static final int SECTION_ALERT3 = 7;
	/**
	 * The MINE sections list stored relations, where a Relation's key is the address and its value
	 * the encoded profile, rather than nearby message summaries.
	 */
	static final int SECTION_MINE = 8;
	static final int SECTION_MINE_FOES = 9;

	/**
	 * Null until the first setMode, and replaced on every setMode, so earlier entries are
	 * discarded.
	 */
	private unnamed.ObjectList list;
	private int mode; // SECTION_*
	/**
	 * Index of the current view in the menu built by showMenu, used to preselect it; the MINE
	 * modes leave it unchanged.
	 */
	private int section;
	private boolean readOnly;
	/**
	 * Held only while choose() runs.
	 */
	private ContactPopup popup;

    /**
     * Created on the first switch to SECTION_AROUND and reused afterwards.
     */
    private RefreshTask refreshTask = null;

	/**
	 * Convert one stored message into a result
	 */
	protected final PeerInfo toPeerInfo(Object data) {
		// A null entry yields null rather than a result.
		if (data == null)
			return null;
		else {
			// convert message
			PeerInfo result = new PeerInfo(this);
			AlertFilter source = new AlertFilter();
			String subject = null;
			// Both branches leave subject holding the address and decode the stored profile text
			// into source.
			if (mode == SECTION_MINE || mode == SECTION_MINE_FOES) {
				// decode relationship
				Relation r = (Relation) data;
				subject = r.key;
				source.decode(r.value, false);
			} else {
				// decode message
				MessageSummary msg = (MessageSummary) data;
				subject = msg.address;
				source.decode(msg.profile, false);
			}

			// basic information
			if (app.data.isFriend(subject))
				result.relation = 1; // friend
			else if (app.data.isBlocked(subject))
				result.relation = 2; // foe
			else
				result.relation = 0;

			// get label
			result.label = source.label;

			// gender, where it is shown
			if ((source.presenceMask & 1) != 0)
				result.gender = (byte) (source.male ? 1 : 2);
			else
				result.gender = 0; // not shown

            result.mood = source.mood;

			// Relation is 1 for a friend and 2 for a blocked address, tested in that order, so an
			// address on both lists counts as a friend; gender is 1 or 2 only when bit 0 of
			// presenceMask is set, otherwise 0.
			return result;
		}
	}

	/**
	 * Select a mode
	 */
	public final void setMode(int mode) {
		// Clearing the items before adding the new list leaves the list as the only item on the
		// screen.
		this.mode = mode;
		clearItems();
		list = new unnamed.ObjectList();
		list.setItemFactory(new ProfileItem(this));
		addItem(list);

		// nearby mode?
		switch (mode) {
		// Queues every person from getPeople, in the order returned.
		case SECTION_AROUND: {
			if (refreshTask == null)
				refreshTask = new RefreshTask(this);
			Vector messages = app.messenger.getPeople();			
			for (int i = 0; i < messages.size(); i++)
				queueItem(messages.elementAt(i));
			section = 0;
			setTitle("Who's Around");
			break;
		}
		case SECTION_FRIENDS: {
			Vector messages = app.messenger.getPeople();			
			for (int i = 0; i < messages.size(); i++) {
				MessageSummary msg = (MessageSummary) messages.elementAt(i);
				if (app.data.isFriend(msg.address))
					queueItem(messages.elementAt(i));
			}
			section = 1;
			setTitle("Nearby MoMates");
			break;
		}
		case SECTION_FOES: {
			Vector messages = app.messenger.getPeople();
			for (int i = 0; i < messages.size(); i++) {
				MessageSummary msg = (MessageSummary) messages.elementAt(i);
				if (app.data.isBlocked(msg.address))
					queueItem(messages.elementAt(i));
			}
			section = 2;
			setTitle("Nearby MoFoe's");
			break;
		}
		// No break, so this falls into the alert cases; none of the single-alert branches match,
		// so every enabled alert stays in play and the title stays "All Matches".
		case SECTION_MATCHES: {
			setTitle("All Matches");
			section = 3;
		}
		case SECTION_ALERT1:
		case SECTION_ALERT2:
		case SECTION_ALERT3: {
			// get selected alert
			AlertMessage alert[] = new AlertMessage[3];
			// Slot i holds a parsed AlertMessage only when alert i is enabled, otherwise null.
			for (int i = 0; i < 3; i++)
				if (app.data.alertEnabled[i]) {
					alert[i] = new AlertMessage(i + 1);
					alert[i].parse(app.data.alertValues[i]);
				} else
					alert[i] = null;
			// A single-alert mode keeps only its own slot; if that alert is disabled the title is
			// "Matches", every slot is null and nothing is queued.
			if (mode == SECTION_ALERT1) {
				setTitle(alert[0] == null ? "Matches" : alert[0].text
						+ " matches");
				section = 4;
				alert[1] = null;
				alert[2] = null;
			}
			if (mode == SECTION_ALERT2) {
				setTitle(alert[1] == null ? "Matches" : alert[1].text
						+ " matches");
				section = 5;
				alert[0] = null;
				alert[2] = null;
			}
			if (mode == SECTION_ALERT3) {
				setTitle(alert[2] == null ? "Matches" : alert[2].text
						+ " matches");
				section = 6;
				alert[0] = null;
				alert[1] = null;
			}

			if (alert[0] != null || alert[1] != null || alert[2] != null) {
				// retrieve relevant messages
				Vector messages = app.messenger.getPeople();
				AlertFilter sourceAlert = new AlertFilter();
				// One filter is reused for every entry, and each decode overwrites it.
				for (int i = 0; i < messages.size(); i++) {
					String value = ((MessageSummary) messages.elementAt(i)).profile;
					// Entries whose profile does not decode are skipped.
					if (sourceAlert.decode(value, false)) {
						// try alerts
						boolean match = false;
						if (alert[0] != null && sourceAlert.matches(alert[0]))
							match = true;
						// The !match guards stop further tests once one alert matches, so each
						// person is queued at most once. For example, with alerts 1 and 3 enabled
						// under All Matches, a person matching both is added once.
						if (alert[1] != null && !match
								&& sourceAlert.matches(alert[1]))
							match = true;
						if (alert[2] != null && !match
								&& sourceAlert.matches(alert[2]))
							match = true;

						if (match)
							queueItem(messages.elementAt(i));
					}
				}
			}

			break;
		}
		// Lists the stored friends in the order the enumeration yields them.
		case SECTION_MINE: {
			setTitle("MoMates");

			// get friends
			Enumeration e = app.data.friends.elements();
			while (e.hasMoreElements())
				queueItem(e.nextElement());
			break;
		}
		case SECTION_MINE_FOES: {
			setTitle("MoFoe's");

			// get foes
			Enumeration e = app.data.blocks.elements();
			while (e.hasMoreElements())
				queueItem(e.nextElement());
			break;
		}
		}
	}

	/** The SECTION_* shown */
	final int getMode() {
		return mode;
	}

	/**
	 * Show menu...
	 */
	private void showMenu() {
		// The first three entries are fixed at indices 0 to 2; "All Matches" and one entry per
		// enabled alert follow only when at least one alert is enabled.
		ListMenu menu = new ListMenu(app, "View");
		menu.addItem("Who's Around");
		menu.addItem("Nearby MoMates");
		menu.addItem("Nearby MoFoe's");
		if (app.data.alertEnabled[0] | app.data.alertEnabled[1]
				| app.data.alertEnabled[2]) {
			menu.addItem("All Matches");
			AlertMessage alert = new AlertMessage(0);
			if (app.data.alertEnabled[0]) {
				alert.text = "Alert 1";
				alert.parse(app.data.alertValues[0]);
				menu.addItem(alert.text + " matches");
			}
			if (app.data.alertEnabled[1]) {
				alert.text = "Alert 2";
				alert.parse(app.data.alertValues[1]);
				menu.addItem(alert.text + " matches");
			}
			if (app.data.alertEnabled[2]) {
				alert.text = "Alert 3";
				alert.parse(app.data.alertValues[2]);
				menu.addItem(alert.text + " matches");
			}
		}
		// Preselects the current view, then reads the user's choice back into section.
		menu.select(section);
		section = menu.getSelectedIndex();

		// apply selection
		if (section == 0)
			setMode(SECTION_AROUND);
		else if (section == 1)
			setMode(SECTION_FRIENDS);
		else if (section == 2)
			setMode(SECTION_FOES);
		else if (section == 3)
			setMode(SECTION_MATCHES);
		else {
			// Indices from 4 onward hold only the enabled alerts, in order, so the index is mapped
			// by counting enabled slots. For example, with alert 1 disabled and alerts 2 and 3
			// enabled, index 4 selects alert 2 and index 5 selects alert 3.
			int baseId = 4;
			if (section == baseId && app.data.alertEnabled[0])
				setMode(SECTION_ALERT1);
			if (app.data.alertEnabled[0])
				baseId++;
			if (section == baseId && app.data.alertEnabled[1])
				setMode(SECTION_ALERT2);
			if (app.data.alertEnabled[1])
				baseId++;
			if (section == baseId && app.data.alertEnabled[2])
				setMode(SECTION_ALERT3);
		}

		// show changes
		repaint();
	}

    /** Queue an item to display */
    private void queueItem(Object item) {
        // Needs the list created by setMode.
        list.asView().addItem(item);
    }


	/**
	 * Any result other than 1 returns true. Result 1, the id given to the Action item in the
	 * constructor, is handled here and always returns false.
	 */
	protected final boolean shouldContinue(int result) {
		if (result != 1)
			return true;
		else {
			// action?
			boolean consumed = false;
			int index = -1;
			if ((index = list.getSelectedIndex()) >= 0
					&& index < list.size()) {
				String subject = null, token = null;


				// manipulation
				if (mode == SECTION_MINE || mode == SECTION_MINE_FOES) {
					Relation relation = (Relation) list.asView().getItem(index);
					// A null row opens the view menu instead of the popup.
					if (relation == null) {
						showMenu();
						return false;
					}
					subject = relation.key;
					token = relation.value;
				} else {
					MessageSummary person = (MessageSummary) list.asView().getItem(
							index);
					if (person == null) {
						showMenu();
						return false;
					}
					subject = person.address;
					token = person.profile;
				}

				// manipulation
				popup = new ContactPopup(this.app, subject, true, false,
						!readOnly);
				// Choices outside 0 to 3 and 5 are consumed with no action.
				final int choice = popup.choose();
				popup = null;
				switch (choice) {
				default:
					consumed = true;
					break;
				// Leaves consumed false, so the view menu opens after the switch.
				case 5:
					break;
				case 0: {
					// view profile
					AlertFilter filter = new AlertFilter();
					filter.decode(token, false);
					setNext(new ProfileScreen(app, "View Profile", subject,
							filter));
					consumed = true;
					break;
				}
				case 1: {
					// compose message
					AlertFilter filter = new AlertFilter();
					filter.decode(token, false);
					setNext(new SendMessageForm(app, subject, filter.label, ""));
					consumed = true;
					break;
				}
				// Toggles friendship, storing the profile token on add; a failed add shows the
				// full-list error, and the refresh redraws the rows.
				case 2:
					if (app.data.isFriend(subject))
						app.data.removeFriend(subject);
					else if (!app.data.addFriend(subject, token))
						showFullError(true);
					list.refresh();
					consumed = true;
					break;
				// Same toggle for the block list, with false telling showFullError it is the block
				// list.
				case 3:
					if (app.data.isBlocked(subject))
						app.data.removeBlock(subject);
					else if (!app.data.addBlock(subject, token))
						showFullError(false);
					list.refresh();
					consumed = true;
					break;
				}
			} else {
				// no selection, show menu
				showMenu();
				consumed = true;
			}

			// if unhandled, show menu
			if (!consumed)
				showMenu();

			// Reached for every handled Action, whatever the popup choice.
			return false;
		}
	}

	public BrowseScreen(App app, boolean readOnly) {
		// The title is a placeholder until setMode sets one.
		super(app, " ");
		// When readOnly is true, the popup's last argument is false.
		this.readOnly = readOnly;
		addMenuItem("Back", app.backIcon, 2, 2);
		addMenuItem("Action", app.actionIcon, 1, 1);
	}

}
