package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/**
 * Simple text string
 */
public class ItemField extends BaseItem implements ItemCommandListener {

	/** label */
	private String label;

	/** horizontal layout */
	private int layoutMode;

	/** label position */
	private int labelPosition;

	/** label was taken over as text of an image item */
	private boolean appended = false;

	private boolean hidden = false;

	/** layout */
	private boolean bottomAligned = false;

	/** layout */
	private boolean highlighted = false;

	/** shown as button */
	private boolean centered = false;

	/** string item */
	private StringItem stringItem;

	/** image wrapper */
	private ImageItem imageItem;

	/** image */
	Image image;

	/** text */
	String text;

	/** set the label */
	public boolean setLabel(String label) {
		// Without an image the label is stored. With an image and empty text, the label becomes
		// the text instead. With an image and non-empty text it returns false and nothing changes.
		// ItemLayout relies on that result.
		if (image == null) {
			this.label = label;
			refresh();
			return true;
		} else if (text.length() < 1) {
			text = label;
			appended = true;
			refresh();
			return true;
		} else
			return false;
	}

	/** highlighted item */
	public final void setHighlighted() {
		highlighted = true;
	}

	/**
	 * Callback when the item is clicked; may be overridden
	 */
	public void onCommand() {
	}

	/**
	 * Indicate user clicked the item
	 */
	public void commandAction(Command command, Item item) {
		onCommand();
	}

	/**
	 * Hide
	 */
	public final void hide() {
		// bottomAligned replaces the layout with LAYOUT_2 and LAYOUT_SHRINK, dropping the line
		// break after the item. The item stays on the form.
		bottomAligned = true;
		refresh();
	}

	/** string instance */
	public final String getText() {
		return text;
	}

	/** show as button with the label below */
	public final void setCentered() {
		// BUTTON appearance is only applied when render creates the item, so this must be called
		// before the first render.
		centered = true;
		layoutMode = 0;
		labelPosition = 3;
	}

	/** reset item */
	private void refresh() {
		// Before render has created an item this does nothing, so setters only store their values.
		if (stringItem != null || imageItem != null) {
			// reset current text
			if (imageItem != null)
				imageItem.setLabel(" " + text + " ");
			else {
				// Label position 3 swaps the text and the label between the two slots.
				if (labelPosition == 3) {
					stringItem.setText(label);
					stringItem.setLabel(text);
				} else {
					stringItem.setText(text);
					stringItem.setLabel(label);
				}
			}

			// layout flags
			int layout = Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER;
			if (bottomAligned)
				layout = Item.LAYOUT_2 | Item.LAYOUT_SHRINK;
			if (highlighted)
				layout |= Item.LAYOUT_NEWLINE_AFTER;
			if (appended)
				layout |= Item.LAYOUT_EXPAND;
			switch (layoutMode) {
			case 0:
				layout |= Item.LAYOUT_LEFT;
				break;
			case 4:
				layout |= Item.LAYOUT_CENTER;
				break;
			}
			switch (labelPosition) {
			case 2:
				layout |= Item.LAYOUT_TOP;
				break;
			case 3:
				layout |= Item.LAYOUT_BOTTOM;
				break;
			case 4:
				layout |= Item.LAYOUT_VCENTER;
				break;
			}

			// refresh item
			if (imageItem != null)
				imageItem.setLayout(layout);
			else
				stringItem.setLayout(layout);
		}
	}

	/** add item */
	public final void render(Form form, BaseScreen screen) {
		// create item as required
		if (stringItem == null && imageItem == null) {
			if (image == null) {
				stringItem = new StringItem("", "",
						centered ? Item.BUTTON : Item.PLAIN);
				stringItem.setItemCommandListener(this);
			} else {
				imageItem = new ImageItem("", image, Item.LAYOUT_DEFAULT, "",
						centered ? Item.BUTTON : Item.PLAIN);

				imageItem.setItemCommandListener(this);
				// The screen's OK command becomes the image's default command. The screen is
				// marked so show removes that command later.
				Command command = screen.findOkCommand();
				if (command == null)
					command = new Command("Select", Command.SCREEN, 10);
				else
					screen.markRemovable();

				imageItem.setDefaultCommand(command);

				// A host whose lcdui cannot focus image items still reaches the item from the
				// screen's menu.
				screen.registerCommand(new NamedOption(text.trim()) {
					public void onEvent(Event event) {
						onCommand();
					}
				});
			}
		}

		// set text
		refresh();

		// append item
		if (stringItem != null)
			form.append(stringItem);
		if (imageItem != null)
			form.append(imageItem);
	}

    /** reset text */
	public final void setText(String text) {
		this.text = text;
		refresh();
	}

	/** set icon */
	public final void setIcon(GfxImage value) {
		// After render, a new image is not switched into a new item type; only the existing item
		// is refreshed. The icon is also passed to a linked parent.
		if (value == null)
			image = null;
		else
			image = value.getImage();
		refresh();

		// pass on to the linked item
		if (parent != null)
			parent.setIcon(value);
	}

	/** layout */
	public final void setLayoutMode(int mode) {
		layoutMode = mode;
	}

	/** layout */
	public final void setLabelPosition(int position) {
		labelPosition = position;
	}

	/**
	 * Create text item
	 */
	public ItemField() {
		// Starts with empty text so the length check in setLabel works.
		text = "";
	}

	/**
	 * Create a label with some text
	 */
	public ItemField(String text) {
		this.text = text;
		image = null;
	}

}
