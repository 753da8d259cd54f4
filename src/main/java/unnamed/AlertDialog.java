/*
 * Builds a modal form from a title, an optional image, a message and one command per NamedOption,
 * then blocks the caller in show until a command is chosen and returns the matching option. create
 * must run before show. The chosen index passes from the command callback to the waiting thread
 * through result, and the AlertType object's monitor is used for the wait and the notify.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class AlertDialog implements CommandListener
{

  /**
   * -1 means no choice yet; any other value is an index into both options and commands.
   */
  private int result = -1;

  private NamedOption[] options;
  private Form form;
  private AlertType alertType;
  private Command[] commands;

  public final void commandAction(Command command, Displayable displayable)
  {
    for(int i = 0; i < this.commands.length; ++i)
    {
      // Commands are compared by identity, so the index found is the option's position in the
      // options array.
      if(command == this.commands[i])
      {
        this.result = i;
        // The notify wakes show, which waits on this same AlertType object.
        synchronized(this.alertType)
        {
          this.alertType.notify();
        }
      }
    }

  }

  public static AlertDialog create(String title, String message, NamedOption defaultOption, NamedOption[] options, int type, GfxImage image)
  {
    AlertDialog dialog = new AlertDialog();
    dialog.options = options;
    dialog.commands = new Command[options.length];
    // Types 0, 1, 2 and 4 pick alarm, confirmation, error and warning; any other value, 3
    // included, gives info.
    dialog.alertType = type == 0 ? AlertType.ALARM : (type == 1 ? AlertType.CONFIRMATION : (type == 2 ? AlertType.ERROR : (type == 4 ? AlertType.WARNING : AlertType.INFO)));
    dialog.form = new Form(title);
    if(image != null)
    {
      dialog.form.append(image.getImage());
    }

    dialog.form.append(new StringItem("", message));

    for(int i = 0; i < options.length; ++i)
    {
      // The default option is OK and the rest SCREEN, all with priority 10.
      dialog.commands[i] = new Command(options[i].getName(), defaultOption == options[i] ? Command.OK : Command.SCREEN, 10);
      dialog.form.addCommand(dialog.commands[i]);
    }

    dialog.form.setCommandListener(dialog);
    return dialog;
  }

  // blocks until one of the commands has been chosen
  public final NamedOption show()
  {
    // Reset so that a dialog shown a second time waits for a new choice.
    this.result = -1;
    // The screen in front before is saved here and put back once a choice is made.
    Displayable previous = DisplayManager.getCurrent();
    DisplayManager.setCurrent(this.form);
    DisplayManager.setCurrent(this.form);
    this.alertType.playSound(DisplayManager.getDisplay());

    synchronized(this.alertType)
    {
      while(this.result < 0)
      {
        try
        {
          // The wait returns after 250 ms at most, so result is checked again even if no notify
          // arrives.
          this.alertType.wait(250L);
        }
        catch(Exception e)
        {
        }
      }

    }
    DisplayManager.setCurrent(previous);

    return this.options[this.result];
  }
}
