/*
 * Opens Contact Info for the offline contact Carl, then blocks, unblocks and deletes him, checking
 * each gateway request and the row icon that follows it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** J9: Contact Info of an offline contact; block, unblock and delete it. */
public class ContactInfoTest {

    @Test
    public void contactInfoBlocksUnblocksAndDeletesTheContact() throws Exception {
        Gateway.login("ann@example.com", "annpw", 9);
        ContactListScreen list = Gateway.waitForRow("Carl");
        select("Carl");
        Form info = (Form) waitFor(ContactForm.class);
        assertTrue(text(info).indexOf("carl@example.com") > 0);
        // An offline contact's form ends with its status text.
        assertTrue(text(info).endsWith("Offline\n"));

        command("Block Contact");
        Gateway.waitForLog("ann@example.com blockm usr=carl@example.com -> OK");
        // Carl is row 1; the list updates its icon asynchronously, so the test polls before
        // asserting the blocked icon.
        until(20, () -> list.getImage(1) == ChatController.statusIcons[8]);
        assertSame("Blocked (Offline)", ChatController.statusIcons[8], list.getImage(1));
        select("Carl");
        waitForText("Blocked (Offline)");
        command("Unblock Contact");
        Gateway.waitForLog("ann@example.com grantm usr=carl@example.com -> OK");
        // Unblocking restores statusIcons[1], the icon an offline contact's row shows in
        // LoginTest.
        until(20, () -> list.getImage(1) == ChatController.statusIcons[1]);
        assertSame(ChatController.statusIcons[1], list.getImage(1));

        select("Carl");
        waitFor(ContactForm.class);
        command("Delete Contact");
        waitForText("Do you want to delete Carl (carl@example.com) from your contacts list?");
        command("Accept");
        Gateway.waitForLog("ann@example.com remcm usr=carl@example.com -> OK");
        // After the remcm request only Bob's row should remain.
        until(20, () -> list.size() <= 1);
        assertEquals("Bob\n", text(list));
    }
}
