package solmenix;

import java.util.Timer;
import java.util.TimerTask;

//
//  CLASS DEFINITION
//

final class RefreshTask extends TimerTask {	
	// object references
	private final BrowseScreen	host;
	private Timer			timer;
	
	//
	//  CONSTRUCTION
	//
	
	public RefreshTask(BrowseScreen host) {
		this.host = host;
		timer = new Timer();
		// The first run comes 30 seconds after construction, then every 30 seconds on this task's
		// own timer thread.
		timer.schedule(this, 30000, 30000);
	}
	
	//
	//  PUBLIC METHODS
	//
	
	// any error is swallowed so the timer keeps running
	public final void run(){
		try {
			if (host.app.messenger.hasChanged()) host.setResult(-1);
		} catch (Exception e) {}
	}
}
