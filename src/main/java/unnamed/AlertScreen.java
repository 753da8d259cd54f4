package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

/**
 * Screen shown as a blocking alert
 */
public class AlertScreen extends BaseScreen {

	/** dismissed */
	private boolean dismissed;

	/** type */
	private int alertType;

	/** previous screen to return to */
	private Displayable previous = null;

	/** notifier */
	private Object lock; // lock

	/** add an alert item */
	public final void addItem(BaseItem newItem) {
		// Every item is shown before it is added.
		newItem.show();
		super.addItem(newItem);
	}

	/** show alert */
	public final void showAlert(boolean error) {
		// save previous and show form; a screen closed before waits again
		dismissed = false;
		previous = DisplayManager.getCurrent();
		show();

		// alert type
		AlertType type = AlertType.INFO;
		// Kind 3, set by the constructor, and any unlisted value play INFO.
		switch (alertType) {
		case 0:
			type = AlertType.ALARM;
			break;
		case 2:
			type = AlertType.ERROR;
			break;
		case 1:
			type = AlertType.CONFIRMATION;
			break;
		case 4:
			type = AlertType.WARNING;
			break;
		}
		type.playSound(DisplayManager.getDisplay());

		// show form
		synchronized (lock) {
			while (!dismissed)
				try {
					lock.wait(250);
				} catch (Exception e) {
				}
		}

		// restore
		DisplayManager.setCurrent(previous);
	}

	public final void close() {
		// restore previous screen first, so that it cannot replace a screen that the woken
		// caller shows next
		if (previous!=null)
			DisplayManager.setCurrent(previous);

		// dismissed is set before the notify so the waiting loop sees it on wake-up.
		dismissed = true;
		synchronized (lock) {
			lock.notify();
		}
	}

	/**
	 * Show the alert
	 */
	public AlertScreen(String title) {
		super(title);
		alertType = 3;
		lock = new Object();
	}

	
	/**
	 * Set the alert kind (always confirmation)
	 */
	public final void setAlertKind(int type) {
		this.alertType = 1;
	}

	/** prompt the user with a message */
	public static NamedOption showDialog(String title,
			String prompt, NamedOption defaultAction,
			NamedOption options[], int alertKind, GfxImage alertSprite,
			long duration, AlertCallback listener) {
		// remember the current screen
		Displayable previous = DisplayManager.getCurrent();

		// prompt user with GUI
		AlertDialog alert = AlertDialog.create(title, prompt, defaultAction,
				options,
				alertKind,
				alertSprite);

		// wait for the choice and restore the screen
		NamedOption result = alert.show();
		// Restores the screen that was current before the dialog once show returns.
		DisplayManager.setCurrent(previous);
		return result;
	}

}
