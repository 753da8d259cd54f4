package solmenix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: Solmenix under MicroEmulator's headless host in this JVM (memory RMS), worked
 * through its screens the way a user presses soft keys, rows and fields.
 */
final class Phone {
    static MIDlet midlet;

    static synchronized MIDlet start() throws Exception {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "solmenix.Solmenix" });
            for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++)
                Thread.sleep(100);
            midlet = MIDletBridge.getCurrentMIDlet();
            for (int i = 0; i < 100 && !(current() instanceof Form); i++)
                Thread.sleep(100);
        }
        return midlet;
    }

    /** The running program's App. */
    static App app() throws Exception {
        java.lang.reflect.Field field = Solmenix.class.getDeclaredField("app");
        field.setAccessible(true);
        return (App) field.get(midlet);
    }

    /** The main menu, after a first-run profile where one is asked for. */
    static void menu() throws Exception {
        start();
        for (int i = 0; i < 100 && !(current() instanceof Form); i++)
            Thread.sleep(100);
        if ("My Profile".equals(current().getTitle())) {
            type("Nickname", "Ann");
            type("Birth year", "1985");
            command("Save");
        }
        waitFor("Solmenix");
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits up to ten seconds for a screen with this title. */
    static Form waitFor(String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            Displayable shown = current();
            if (shown instanceof Form && title.equals(shown.getTitle())) {
                Thread.sleep(100);
                return (Form) shown;
            }
            Thread.sleep(100);
        }
        Assert.fail("no screen '" + title + "', shown: " + (current() == null ? null : current().getTitle()));
        return null;
    }

    static Object call(Object target, Class type, String name) throws Exception {
        Method method = type.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    private static Object field(Object target, String name) throws Exception {
        Field field = Item.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Presses the soft-key command with this label on the shown screen. */
    static void command(String label) throws Exception {
        Displayable shown = current();
        Vector commands = (Vector) call(shown, Displayable.class, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (command.getLabel().equals(label)) {
                ((CommandListener) call(shown, Displayable.class, "getCommandListener")).commandAction(command, shown);
                return;
            }
        }
        Assert.fail("no command " + label + " on " + shown.getTitle());
    }

    static String text(Item item) {
        String text = item instanceof StringItem ? ((StringItem) item).getText() + "|" + item.getLabel() : item.getLabel();
        if (text == null)
            text = "";
        if (item instanceof Choice)
            for (int j = 0; j < ((Choice) item).size(); j++)
                text += "|" + ((Choice) item).getString(j);
        return text;
    }

    static Item find(String text) throws Exception {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++)
            if (text(form.get(i)).indexOf(text) >= 0)
                return form.get(i);
        Assert.fail("no item " + text + " on " + form.getTitle());
        return null;
    }

    /** Selects the row or button that shows this text. */
    static void choose(String text) throws Exception {
        Item item = find(text);
        ((ItemCommandListener) field(item, "commandListener")).commandAction((Command) field(item, "defaultCommand"), item);
    }

    static void type(String label, String text) throws Exception {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++)
            if (form.get(i) instanceof TextField && text(form.get(i)).indexOf(label) >= 0) {
                ((TextField) form.get(i)).setString(text);
                return;
            }
        Assert.fail("no field " + label + " on " + form.getTitle());
    }

    static void pick(String label, int index) throws Exception {
        ((Choice) find(label)).setSelectedIndex(index, true);
    }

    /** All the text that the shown form holds. */
    static String shown() {
        Form form = (Form) current();
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            all.append(text(form.get(i))).append('\n');
        }
        return all.toString();
    }
}
