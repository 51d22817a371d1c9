/*
 * Runs the Manage Contacts menu: Contact Info, Add Contact with and without one's own address, and
 * My Info, whose nickname and status changes reach both the gateway and another user.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** J10: Manage Contacts: Contact Info, Add Contact (never one's own address), My Info (%NN-coded). */
public class ManageContactsTest {

    /**
     * Opens the Manage Contacts menu from the contact list and picks a row by its text.
     */
    private static void manage(String item) throws Exception {
        waitFor(ContactListScreen.class);
        command("Manage Contacts");
        waitFor(ContactMenu.class);
        select(item);
    }

    @Test
    public void manageContactsShowsInfoAddsContactsAndChangesMyNicknameAndStatus() throws Exception {
        AppContext home = menu();
        Gateway.start();
        Gateway.peerOnline("bob@example.com");
        ContactListScreen list = Gateway.login("ann@example.com", "annpw", 9);
        Gateway.waitForRow("Carl");

        manage("Contact Info");
        assertTrue(text(waitFor(ContactForm.class)).indexOf("bob@example.com") > 0);
        command("Back");

        manage("Add Contact");
        Form add = (Form) waitFor(Form.class, "Add Contact");
        // The address field starts with a domain suffix rather than empty.
        assertEquals("@hotmail.com", ((TextField) add.get(1)).getString());
        ((TextField) add.get(1)).setString("ann@example.com");
        // Ann's own address draws no addcm request, as asserted below.
        command("Accept");
        manage("Add Contact");
        add = (Form) waitFor(Form.class, "Add Contact");
        ((TextField) add.get(1)).setString("dave@example.com");
        command("Accept");
        Gateway.waitForLog("ann@example.com addcm usr=dave@example.com -> OK");
        assertFalse("own address not sent", Gateway.logged("addcm usr=ann@example.com"));
        Gateway.waitForRow("Dave");

        manage("My Info");
        Form me = (Form) waitFor(ContactForm.class);
        ((TextField) me.get(0)).setString("Jos\u00e9 P\u00e9rez");
        ((ChoiceGroup) me.get(2)).setSelectedIndex(1, true);
        command("Accept");
        // The nickname reaches the gateway %NN-coded, as the renm log line shows.
        Gateway.waitForLog("ann@example.com renm nombre=Jos%22%20P%22rez -> OK");
        Gateway.waitForLog("ann@example.com chem estado=BSY -> OK");
        String bobSees = Gateway.peer("bob@example.com", "getb");
        // Bob's queue ends with a CEM record holding Ann's new status and coded nickname.
        assertTrue(bobSees, bobSees.endsWith("CEM ann@example.com BSY Jos%22%20P%22rez \n"));

        Contact self = home.controller.session.selfMobile;
        // The session stores the new status in its own contact record asynchronously, so the test
        // polls for BSY before reopening My Info.
        until(20, () -> "BSY".equals(self.status));
        display().setCurrent(list);
        manage("My Info");
        me = (Form) waitFor(ContactForm.class);
        // Reopened, the form shows the nickname decoded back to its accented form and the Not
        // Available status.
        assertEquals("Jos\u00e9 P\u00e9rez", ((TextField) me.get(0)).getString());
        assertEquals("Not Available", ((ChoiceGroup) me.get(2)).getString(((ChoiceGroup) me.get(2)).getSelectedIndex()));
    }
}
