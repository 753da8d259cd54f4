package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * A single timer task that refreshes the shown screen when it asks for it.
 */
public final class DisplayManager extends TimerTask
{

  private static DisplayManager instance = null;
  private static Object midlet;
  private Timer timer;
  private BaseScreen screen;

  // called every 250 ms by the timer
  public final void run()
  {
    // Exceptions are swallowed because one escaping run would end the java.util.Timer thread and
    // stop all later refreshes.
    try
    {
      if(this.screen != null && this.screen.needsRefresh())
      {
        this.screen.refreshAll();
      }
    }
    catch(Exception e)
    {
    }
  }

  /**
   * The owner must be a MIDlet, or the casts in getDisplay and show fail. Calling start again adds
   * another timer without stopping the first.
   */
  public static void start(Object owner)
  {
    DisplayManager.midlet = owner;
    instance = new DisplayManager();
    DisplayManager created = instance;
    Object savedOwner = owner;
    DisplayManager task = created;
    instance = created;
    midlet = savedOwner;
    task.timer = new Timer();
    // The first run comes after 250 ms, then every 250 ms.
    task.timer.schedule(task, 250L, 250L);
  }

  public static DisplayManager getInstance()
  {
    return instance;
  }

  public static int getScreenWidth()
  {
    // Fails before anything is current, because getCurrent returns null.
    return getDisplay().getCurrent().getWidth();
  }

  public static Display getDisplay()
  {
    return Display.getDisplay((MIDlet)midlet);
  }

  public final void show(BaseScreen screen)
  {
    Display.getDisplay((MIDlet)midlet).setCurrent(screen.getDisplayable());
    // Set after switching the display, so the next tick refreshes the new screen.
    this.screen = screen;
  }

  public static void vibrate2(int duration)
  {
    getDisplay().vibrate(800);
  }

  public static void flashBacklight2(int duration)
  {
    getDisplay().flashBacklight(5000);
  }
}
