/*
 * Drives two gateway-side failures and checks which screen Accept returns to after each alert.
 */
package unnamed;

import static unnamed.Emulator.*;

import org.junit.Test;

/** J12: the gateway's alerts and errors, and where Accept goes after each. */
public class AlertsTest {

    @Test
    public void offlineContactAlertReturnsToTheListAndErrorToTheMenu() throws Exception {
        ChatForm chat = Gateway.annChatsWithBob();
        // Bob sends the byem request, so a message Ann sends afterwards draws the offline-status
        // alert.
        Gateway.peer("bob@example.com", "byem");
        chat.inputField.setString("are you there?");
        command("Send");
        waitForText("Contact bob@example.com status is 'offline'.");
        command("Accept");
        waitFor(ContactListScreen.class);

        // A line addressed to Ann queues the ERR 101 reply for her session.
        Gateway.say("ann@example.com ERR 101");
        waitForText("Your account has logged in from another device.\nThe current session has been closed.");
        command("Accept");
        waitFor(AppContext.class);
    }
}
