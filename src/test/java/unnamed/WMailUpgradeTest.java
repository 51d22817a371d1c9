/*
 * Opens WMail from menu cell 5 and Upgrade from cell 6, checking their text, image and commands;
 * the account saved before each Upgrade decides which country's text and commands appear.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

import org.junit.Test;

/** J15: WMail from the UK tree, Upgrade from the saved country's tree; Download or Ok; Back. */
public class WMailUpgradeTest {

    @Test
    public void wmailAndUpgradeShowTheirTextWithDownloadOrOk() throws Exception {
        Gateway.start();
        open(5);
        Form wmail = (Form) waitFor(MessageScreen.class, "WMail");
        waitForText("Read your web mail on the phone.");
        assertTrue(wmail.get(0) instanceof ImageItem);
        command("Download");
        // Download replaces the screen with an InfoForm whose text gives the send instruction.
        assertEquals("Send\nWeb mail\nto 84002 for Download \n", text(waitFor(InfoForm.class)));

        // Back is pressed at most three times, 300 ms apart, stopping once the menu is current.
        for (int i = 0; i < 3 && !(current() instanceof AppContext); i++) {
            command("Back");
            Thread.sleep(300);
        }
        Gateway.saveAccount("ann@example.com", "annpw", 9);
        open(6);
        Form upgrade = (Form) waitFor(MessageScreen.class, "Upgrade");
        waitForText("Get the newest MiM.");
        assertTrue(commandOrNull(upgrade, "Download") != null);
        command("Back");
        waitFor(AppContext.class);

        // With country 0 there is no Download command, only Ok, which returns to the menu.
        Gateway.saveAccount("ann@example.com", "annpw", 0);
        open(6);
        upgrade = (Form) waitFor(MessageScreen.class, "Upgrade");
        waitForText("No upgrade is offered in this country.");
        assertNull(commandOrNull(upgrade, "Download"));
        command("Ok");
        waitFor(AppContext.class);
    }
}
