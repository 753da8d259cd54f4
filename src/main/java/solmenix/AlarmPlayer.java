/*
 * Plays the platform alarm alert sound through the Display that belongs to the MIDlet given at
 * construction.
 */
package solmenix;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class AlarmPlayer {

	private MIDlet midlet;

	public AlarmPlayer(MIDlet midlet) {
		this.midlet = midlet;
	}

	public void playAlarm(int alarmType) {
		Display display = Display.getDisplay(midlet);
		AlertType.ALARM.playSound(display);
	}

}
