package unnamed;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J4 and J5: About and back; Exit ends the MIDlet when no session is open. */
public class AboutExitTest {

    @Test
    public void aboutShowsTheFormAndExitEndsTheMidlet() throws Exception {
        MIDlet midlet = start();
        Form about = (Form) open(7);
        assertTrue(text(about).indexOf("MiM Messenger.") >= 0);
        command("Back");
        waitFor(AppContext.class);

        open(8);
        // The exit completes only after the command runs, so this polls for up to 10 seconds
        // before the check.
        until(10, () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
