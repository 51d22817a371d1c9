package unnamed;

import static unnamed.Emulator.*;

import org.junit.Test;

/** J5: Logout Messenger while the list still shows its connecting row; Log in works again. */
public class LogoutWhileConnectingTest {

    @Test
    public void logInAgainAfterLogoutFromTheConnectingRow() throws Exception {
        Gateway.login("dave@example.com", "davepw", 9);
        // Waiting for ismsn makes the logout arrive while the list still shows its connecting row.
        Gateway.waitForLog("dave@example.com ismsn");
        waitForText("Connecting to Messenger...");
        command("Logout Messenger");
        Gateway.waitForLog("dave@example.com bye -> OK");
        waitFor(AppContext.class);

        open(0);
        waitFor(ContactListScreen.class);
        // The list returns in its connecting state, so a new login has started.
        waitForText("Connecting to Messenger...");
    }
}
