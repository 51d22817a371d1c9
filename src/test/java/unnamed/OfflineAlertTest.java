package unnamed;

import static unnamed.Emulator.*;

import org.junit.Test;

/** J12 and J6: Accept on the offline-status alert logs out; Log in afterwards brings the list back. */
public class OfflineAlertTest {

    @Test
    public void logInAgainAfterTheOfflineAlertLoggedOut() throws Exception {
        Gateway.login("bob@example.com", "bobpw", 9);
        Gateway.waitForRow("Ann");
        // ALERT 200 is the offline-status alert. Accepting it must send bye and return to the
        // menu.
        Gateway.say("bob@example.com ALERT 200");
        waitForText("You can't send messages when your status is 'offline'.");
        command("Accept");
        waitFor(AppContext.class);
        Gateway.waitForLog("bob@example.com bye -> OK");

        open(0);
        Gateway.waitForRow("Ann");
    }
}
