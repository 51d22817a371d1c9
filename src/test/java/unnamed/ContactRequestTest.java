/*
 * Logs Dave in with an empty contact list, then has Bob and Carl each add Dave, accepting the
 * first request and refusing the second.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.Test;

/** J11: a user who adds us is asked about; Accept grants and adds them, Cancel blocks them. */
public class ContactRequestTest {

    @Test
    public void incomingRequestIsAcceptedOrBlocked() throws Exception {
        ContactListScreen list = Gateway.login("dave@example.com", "davepw", 9);
        Gateway.waitForLog("dave@example.com ismsn");
        // With no contacts yet, the list shows only two rows: the connecting message and the wait
        // line.
        assertEquals("Connecting to Messenger...\nPlease wait.\n", text(list));

        Gateway.peerOnline("bob@example.com");
        Gateway.peer("bob@example.com", "addcm", "usr", "dave@example.com");
        // The request appears as a Form titled "Add Contact" naming the requester's address.
        assertTrue(text(waitFor(javax.microedition.lcdui.Form.class, "Add Contact")).indexOf("bob@example.com") >= 0);
        command("Accept");
        Gateway.waitForLog("dave@example.com grantm usr=bob@example.com -> OK");
        // Accept sends grantm first and then addcm for the same address.
        Gateway.waitForLog("dave@example.com addcm usr=bob@example.com -> OK");
        Gateway.waitForRow("Bob");

        Gateway.peerOnline("carl@example.com");
        Gateway.peer("carl@example.com", "addcm", "usr", "dave@example.com");
        waitForText("carl@example.com");
        command("Cancel");
        Gateway.waitForLog("dave@example.com blockm usr=carl@example.com -> OK");
        waitFor(ContactListScreen.class);
        // Cancel sends blockm and adds no row, so Bob's stays the only one.
        assertEquals("Bob\n", text(list));
    }
}
