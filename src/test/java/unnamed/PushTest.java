/*
 * Has the gateway push lines to a logged-in client and checks the screen or the reply that each
 * line causes.
 */
package unnamed;

import static unnamed.Emulator.*;

import org.junit.Test;

/** J16: lines only the gateway sends: MIMSHOW opens a content screen, MIMVER and P are answered. */
public class PushTest {

    @Test
    public void gatewayPushesShowContentAndAreAnswered() throws Exception {
        Gateway.login("ann@example.com", "annpw", 9);
        Gateway.waitForRow("Carl");
        // The title is %NN-coded and must show decoded, as "Web mail", in the screen title.
        Gateway.say("ann@example.com MIMSHOW Web%20mail http://content.example:8080/galeria/uk/Galeria/ conf/txt/wmail_");
        waitFor(MessageScreen.class, "Web mail");
        waitForText("Read your web mail on the phone.");
        command("Back");
        waitFor(ContactListScreen.class);

        Gateway.say("ann@example.com MIMVER");
        // Log lines read address, command, the logged headers, then the answer.
        Gateway.waitForLog("ann@example.com ver major=1 minor=3 final=lite -> OK");
        Gateway.say("ann@example.com P");
        Gateway.waitForLog("ann@example.com ping -> OK");
    }
}
