package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Base class for defining GUI
 */
public class BaseScreen implements CommandListener, ItemStateListener {

	/** form */
	private Form form;

	/** drawing canvas */
	private Canvas canvas;

	/** items in this screen */
	private Vector items;

	/** commands - Hashtable<Command, NamedOption> */
	private Hashtable commandMap;

	/** flag */
	private boolean commandsBuilt;

	/** graphics wrapper */
	private Painter buffer;

	/** callback */
	private ScreenPainter painter;

	/** flag */
	private boolean pendingRemoval = false;

	public boolean needsRefresh() {
		return false;
	}

	/**
	 * Hashtable order is not defined, so the command that runs is whichever one comes first. Does
	 * nothing if there are no commands.
	 */
	public final void activateFirst() {
		// trigger the first command
		Enumeration en = commandMap.elements();
		if (en.hasMoreElements()) {
			NamedOption listener = (NamedOption) en.nextElement();
			listener.onEvent(new Event(listener));
		}
	}

	/**
	 * Check if rendering canvas should be created
	 */
	private void ensureCanvas() {
		// Switches to a full-screen canvas only while no items have been added. The form is kept,
		// so items added later go onto it and bring it back.
		synchronized (this) {
			// create canvas ?
			if (items.size() < 1 && canvas == null) {
				// reset form
				canvas = new GameCanvas(this);
				canvas.setFullScreenMode(true);
				canvas.setTitle(form.getTitle());
				canvas.setCommandListener(this);
			}
		}
	}

	/** command listener */
	public void commandAction(Command command, Displayable d) {
		// Commands not in the map are ignored.
		NamedOption listener = (NamedOption) commandMap.get(command);
		if (listener != null)
			listener.onEvent(new Event(listener));
	}

	/** item status changed */
	public void itemStateChanged(Item item) {
		// Every item is told about every change and must filter for its own.
		for (int i = 0; i < items.size(); i++)
			((BaseItem) items.elementAt(i)).onItemChanged(item);
	}

	/** set title */
	public final void setTitle(String title) {
		if (canvas != null)
			canvas.setTitle(title);
		else
			form.setTitle(title);
	}

	/** create canvas if needed and repaint */
	public final void refreshAll() {
		// create canvas if needed
		ensureCanvas();
		repaint();
	}

	/** repaint screen */
	public final void repaint() {
		// create canvas if needed
		ensureCanvas();

		// refresh screen rendering surface
		if (canvas != null) {
			// Exceptions from repaint are swallowed.
			try {
				canvas.repaint();
			} catch (Exception e) {
			}
		}
	}

	/** get form or canvas */
	public final Displayable getDisplayable() {
		// create canvas if needed
		ensureCanvas();

		// obtain canvas or form
		Displayable output = canvas != null ? canvas : form;

		// append menu commands lazily
		if (!commandsBuilt && canvas == null) {
			// Commands are added once and only to a form; the full-screen canvas gets none.
			commandsBuilt = true;
			Enumeration e = commandMap.keys();
			while (e.hasMoreElements())
				output.addCommand((Command) e.nextElement());
		}
		if (canvas != null)
			canvas.setFullScreenMode(true);
		return output;
	}

	/**
	 * Clear items
	 */
	public final void clearItems() {
		if (form != null)
			form.deleteAll();
		// The host's lcdui keeps a form's focus on deleted items, and items added after them never
		// get it, so they go onto a new form with this screen's title, commands and listeners.
		form = new Form(form.getTitle());
		form.setCommandListener(this);
		form.setItemStateListener(this);
		commandsBuilt = false;
		items.removeAllElements();
	}

	/** get OK command */
	public final Command findOkCommand() {
		// Returns the first OK-type command found, or null if there is none.
		Enumeration e = commandMap.keys();
		while (e.hasMoreElements()) {
			Command next = (Command) e.nextElement();
			if (next.getCommandType() == Command.OK)
				return next;
		}
		return null;
	}

	/** add item */
	public void addItem(BaseItem newItem) {
		items.addElement(newItem);
		newItem.render(form, this);
		canvas = null;
	}

	/**
	 * Register a screen
	 */
	public final void registerCommand(NamedOption soft) {
		// Each registration creates a new SCREEN command with priority 0.
		Command menuItem = new Command(soft.getName(), Command.SCREEN, 0);
		commandMap.put(menuItem, soft);
	}

	/** move menu item */
	public final void demoteCommand(NamedOption soft) {
		// search for command
		Enumeration e = commandMap.keys();
		while (e.hasMoreElements()) {
			Command next = (Command) e.nextElement();
			NamedOption test = (NamedOption) commandMap.get(next);
			// A Command's type cannot change, so it is replaced with a new BACK one. Returning
			// right after the change keeps the key enumeration from running over a modified table.
			if (test == soft) {
				commandMap.remove(next);
				form.removeCommand(next);
				next = new Command(soft.getName(), Command.BACK, 0);
				commandMap.put(next, soft);
				if (commandsBuilt)
					form.addCommand(next);
				return;
			}
		}
	}

	/**
	 * Mark for removal
	 */
	public final void markRemovable() {
		pendingRemoval = true;
	}

	/**
	 * Promote command
	 */
	public final void promoteCommand(NamedOption soft) {
		// search for command
		Enumeration e = commandMap.keys();
		while (e.hasMoreElements()) {
			Command next = (Command) e.nextElement();
			NamedOption test = (NamedOption) commandMap.get(next);
			// Same replacement as demoteCommand, but with type OK.
			if (test == soft) {
				commandMap.remove(next);
				form.removeCommand(next);
				next = new Command(soft.getName(), Command.OK, 0);
				commandMap.put(next, soft);
				if (commandsBuilt)
					form.addCommand(next);
				return;
			}
		}
	}

	/** add empty space to the form; it does not count as an item */
	public final void addSpacer() {
		new Spacer().render(form, this);
	}

	/** set painter */
	public final void setPainter(ScreenPainter painter) {
		this.painter = painter;
	}

	/** screen width */
	public final int getWidth() {
		if (canvas != null)
			return canvas.getWidth();
		else
			return form.getWidth();
	}

	/** screen height */
	public final int getHeight() {
		if (canvas != null)
			return canvas.getHeight();
		else
			return form.getHeight();
	}

	/** show the screen */
	public final void show() {
		// remove pending removable item
		if (pendingRemoval) {
			// Cleared first, so the OK commands are removed only on the first show after
			// marking.
			pendingRemoval = false;
			Enumeration e = commandMap.keys();
			while (e.hasMoreElements()) {
				Command next = (Command) e.nextElement();
				if (next.getCommandType() == Command.OK) {
					commandMap.remove(next);
					form.removeCommand(next);
				}
			}
		}

		// show this screen
		DisplayManager dm = DisplayManager.getInstance();
		dm.show(this);
	}

	/**
	 * Get item factory
	 */
	public final ItemField createTextItem() {
		if (form != null)
			return new ItemField(form.getTitle());
		else
			return new ItemField(canvas.getTitle());
	}

	/** paint a field */
	static void paintTo(BaseScreen screen, Graphics g) {
		// assign graphics
		if (screen.buffer == null)
			screen.buffer = new Painter();
		// The Painter is created once and reused with each new Graphics. Without a painter nothing
		// is drawn.
		screen.buffer.setGraphics(g);

		// render on a screen
		if (screen.painter != null)
			screen.painter.paint(screen.buffer, new Counter(0, 0,
					screen.getWidth(), screen.getHeight()));
	}

	public BaseScreen(String title) {
		// Every screen starts in form mode; ensureCanvas may later swap in a canvas.
		form = new Form(title);
		items = new Vector();
		commandMap = new Hashtable();
		form.setCommandListener(this);
		form.setItemStateListener(this);
	}

}
