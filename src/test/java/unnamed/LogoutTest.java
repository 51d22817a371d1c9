/*
 * Logs in, checks that Exit is refused while connected, then closes the session from the list and
 * from the menu, logging in again after each.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import org.junit.Test;

/** J13 and J5: Exit is refused while connected; both log outs close the session and Log in works again. */
public class LogoutTest {

    @Test
    public void logoutFromTheListAndFromTheMenuThenLogInAgain() throws Exception {
        ContactListScreen list = Gateway.login("ann@example.com", "annpw", 9);
        Gateway.waitForRow("Carl");
        command("Back");
        AppContext home = (AppContext) waitFor(AppContext.class);
        // Menu item 8 is Exit; an open session makes it show the refusal instead of ending the
        // MIDlet.
        open(8);
        waitForText("You must close the current session/s before you exit.");
        command("Ok");
        waitFor(AppContext.class);

        open(0);
        waitFor(ContactListScreen.class);
        // Logout Messenger sends byem and then bye, empties the list and returns to the menu; the
        // link is polled because it disconnects after that.
        command("Logout Messenger");
        Gateway.waitForLog("ann@example.com byem -> OK");
        Gateway.waitForLog("ann@example.com bye -> OK");
        waitFor(AppContext.class);
        assertEquals(0, list.size());
        until(20, () -> !home.controller.session.link.connected);

        open(0);
        Gateway.waitForRow("Carl");
        command("Back");
        waitFor(AppContext.class);
        // Menu item 1 closes the session without opening the list.
        open(1);
        waitForText("The session has been closed.");
        command("Accept");
        waitFor(AppContext.class);

        open(0);
        Gateway.waitForRow("Carl");
    }
}
