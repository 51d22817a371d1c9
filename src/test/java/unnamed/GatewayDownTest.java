package unnamed;

import static unnamed.Emulator.*;

import java.net.ServerSocket;

import org.junit.Test;

/** J6 error path: with the gateway unreachable, Log in reports the error and returns to the menu. */
public class GatewayDownTest {

    @Test
    public void unreachableGatewayShowsTheConnectionError() throws Exception {
        // Port 0 gets a free port. Closing it below leaves the HTTP proxy pointing at a port where
        // nothing listens, so every request fails.
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        socket.close();
        Gateway.saveAccount("ann@example.com", "annpw", 0);
        open(0);
        waitForText("Error sending/receiving data or interrupted operation.");
        command("Accept");
        waitFor(AppContext.class);
    }
}
