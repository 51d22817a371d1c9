/*
 * Checks that the Contacts menu item does nothing before login and, once online, reopens the same
 * list, whose sort puts online contacts first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.Emulator.*;

import org.junit.Test;

/** J7: Contacts reopens the list only while online; Sort Contacts puts online ones first. */
public class ContactsTest {

    @Test
    public void contactsReopensTheListAndSortPutsOnlineContactsFirst() throws Exception {
        AppContext menu = menu();
        open(2);
        // Menu item 2 before any login leaves the menu current.
        assertSame("offline: nothing happens", menu, current());

        Gateway.start();
        Gateway.peerOnline("carl@example.com");
        ContactListScreen list = Gateway.login("ann@example.com", "annpw", 9);
        Gateway.waitForRow("Carl");
        assertEquals("Bob\nCarl\n", text(list));
        command("Sort Contacts");
        assertEquals("Carl\nBob\n", text(list));
        // Carl, the only online contact, moves to row 0 and shows statusIcons[0].
        assertSame(ChatController.statusIcons[0], list.getImage(0));

        command("Back");
        waitFor(AppContext.class);
        open(2);
        assertSame(list, waitFor(ContactListScreen.class));
    }
}
