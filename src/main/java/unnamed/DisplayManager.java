package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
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
  private static Displayable requested;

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
    midlet = owner;
    instance = new DisplayManager();
    instance.timer = new Timer();
    // The first run comes after 250 ms, then every 250 ms.
    instance.timer.schedule(instance, 250L, 250L);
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

  /**
   * The displayable last asked for; lcdui may show it a little later.
   */
  public static Displayable getCurrent()
  {
    return requested != null ? requested : getDisplay().getCurrent();
  }

  /**
   * Shows the displayable unless it is the one last asked for. The host's lcdui hides the old
   * screen after it shows the new one, so a form asked for again while it is shown, or before
   * its hiding has run, is left hidden and takes no keys.
   */
  public static void setCurrent(Displayable displayable)
  {
    if(displayable != requested)
    {
      requested = displayable;
      getDisplay().setCurrent(displayable);
    }
  }

  public static Display getDisplay()
  {
    return Display.getDisplay((MIDlet)midlet);
  }

  public final void show(BaseScreen screen)
  {
    setCurrent(screen.getDisplayable());
    // Set after switching the display, so the next tick refreshes the new screen.
    this.screen = screen;
  }

  public static void vibrate(int duration)
  {
    getDisplay().vibrate(duration);
  }

  public static void flashBacklight(int duration)
  {
    getDisplay().flashBacklight(duration);
  }
}
