package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test helper: starts MiM once per JVM in MicroEmulator's headless runtime and drives its screens
 * the way a user does (keys, commands, list selections), reading what they show.
 */
public final class Emulator {

    private static MIDlet midlet;

    /** Starts the MIDlet and returns once its splash screen is current. */
    public static synchronized MIDlet start() throws Exception {
        // The MIDlet starts once per JVM and later calls return the same one, so every test shares
        // its state and its in-memory record store.
        if (midlet == null) {
            new Thread(new Runnable() {
                public void run() {
                    // With "--rms memory", saved settings live only as long as this JVM.
                    org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "Main.MiM"});
                }
            }).start();
            // Display.getDisplay creates a Display when the MIDlet has none yet: wait for its own.
            midlet = until(20, () -> {
                MIDlet m = MIDletBridge.getCurrentMIDlet();
                return m != null && MIDletBridge.getMIDletAccess(m) != null
                        && MIDletBridge.getMIDletAccess(m).getDisplayAccess() != null && current() != null ? m : null;
            });
            // The MIDlet gets 20 seconds to show its first screen before the test fails.
            if (midlet == null) fail("MIDlet did not start");
        }
        return midlet;
    }

    /** Starts the MIDlet, skips the splash with a key and returns the menu. */
    public static AppContext menu() throws Exception {
        start();
        // FIRE is pressed only while the splash is showing, so menu() also works once the app is
        // past the splash.
        if (current() instanceof SplashCanvas) key(Canvas.FIRE);
        return (AppContext) waitFor(AppContext.class);
    }

    /** Starts the MIDlet and opens the menu item at the given index with the arrow keys and FIRE. */
    public static Displayable open(int item) throws Exception {
        AppContext menu = menu();
        int selected;
        // The private field "selected" is read by reflection, and each key press moves one step,
        // so going from 0 to 8 takes eight presses.
        while ((selected = ((Integer) field(menu, "selected")).intValue()) != item) {
            key(selected < item ? Canvas.RIGHT : Canvas.LEFT);
        }
        key(Canvas.FIRE);
        return current();
    }

    public static DisplayAccess access() {
        // This uses the MIDlet started here, while current() uses whichever MIDlet is current, and
        // the two differ after Exit.
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static Display display() {
        return Display.getDisplay(midlet);
    }

    public static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    public static void key(int gameAction) throws Exception {
        // This may only be called while a Canvas is current, because any other screen fails this
        // cast.
        Canvas canvas = (Canvas) current();
        access().keyPressed(canvas.getKeyCode(gameAction));
        // The pause gives the app time to handle the key before the next key or read.
        Thread.sleep(100);
    }

    /** Waits until a screen of the given class is current. */
    public static Displayable waitFor(Class type) throws Exception {
        return waitFor(type, null);
    }

    /** Waits until a screen of the given class, whose title (when given) matches, is current. */
    public static Displayable waitFor(Class type, String title) throws Exception {
        Displayable found = until(15, () -> {
            Displayable d = current();
            // A null title matches any title.
            return type.isInstance(d) && (title == null || title.equals(d.getTitle())) ? d : null;
        });
        if (found == null) {
            Displayable d = current();
            fail("expected " + type.getName() + " " + title + ", showing " + d + " " + (d == null ? "" : d.getTitle() + ": " + text(d)));
        }
        return found;
    }

    /** Waits until the current screen shows the given text. */
    public static Displayable waitForText(String part) throws Exception {
        if (until(15, () -> current() != null && text(current()).indexOf(part) >= 0) == null) {
            fail("expected \"" + part + "\", showing " + current().getTitle() + ": " + text(current()));
        }
        return current();
    }

    /** What a test waits for: null or false while it has not come. */
    public interface Probe<T> {
        T get() throws Exception;
    }

    /** Polls the probe every 50 ms for at most the given seconds; returns what it gave, or null if it never came. */
    public static <T> T until(int seconds, Probe<T> probe) throws Exception {
        // The long literal keeps the multiplication out of int range, so 20 seconds becomes 20000
        // ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        T value;
        // Boolean.FALSE counts as not yet. The probe runs at least once, even when the time has
        // already passed.
        while ((value = probe.get()) == null || Boolean.FALSE.equals(value)) {
            if (System.currentTimeMillis() > end) return null;
            Thread.sleep(50);
        }
        return value;
    }

    /** Invokes the current screen's command with that label, as its soft key would. */
    public static void command(String label) throws Exception {
        Displayable d = current();
        // The command is sent straight to commandAction, whether or not a soft key shows it.
        access().commandAction(find(d, label), d);
    }

    public static Command find(Displayable d, String label) throws Exception {
        Command c = commandOrNull(d, label);
        if (c == null) fail("no command " + label + " on " + d.getTitle());
        return c;
    }

    public static Command commandOrNull(Displayable d, String label) throws Exception {
        // getCommands is not public on Displayable, so it is reached by reflection and returns a
        // Vector.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            // The first command whose label matches exactly is used.
            if (c.getLabel().equals(label)) return c;
        }
        return null;
    }

    /** Selects the row that contains the text in the current list and picks it (implicit select). */
    public static void select(String row) throws Exception {
        List list = (List) waitFor(List.class);
        int index = indexOf(list, row);
        assertTrue("no row " + row + " in " + text(list), index >= 0);
        // Marking the row and then sending SELECT_COMMAND is what picking a row of an implicit
        // list does.
        list.setSelectedIndex(index, true);
        access().commandAction(List.SELECT_COMMAND, list);
    }

    public static int indexOf(List list, String row) {
        for (int i = 0; i < list.size(); i++) {
            // The match is a substring, so "Bob" also finds "[ ! ] Bob", and the first matching
            // row wins.
            if (list.getString(i).indexOf(row) >= 0) return i;
        }
        return -1;
    }

    /** The text a screen shows: rows of a list, or labels and texts of a form's items. */
    public static String text(Displayable d) {
        StringBuffer sb = new StringBuffer();
        if (d instanceof List) {
            List list = (List) d;
            for (int i = 0; i < list.size(); i++) sb.append(list.getString(i)).append('\n');
        } else if (d instanceof Form) {
            Form form = (Form) d;
            for (int i = 0; i < form.size(); i++) {
                Object item = form.get(i);
                if (item instanceof StringItem) {
                    StringItem s = (StringItem) item;
                    sb.append(s.getLabel() == null ? "" : s.getLabel()).append(s.getText());
                } else if (item instanceof TextField) {
                    sb.append(((TextField) item).getString());
                } else if (item instanceof ImageItem) {
                    sb.append(((ImageItem) item).getLabel()).append("[image]");
                }
                // Every form item ends with a newline, even an item of an unknown type.
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    public static Object field(Object target, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
