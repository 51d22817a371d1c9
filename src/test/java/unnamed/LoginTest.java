package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** J6: Log in with no settings, with a wrong password, then with the right one. */
public class LoginTest {

    /**
     * Fills the Settings form, where item 0 is the user and item 1 the password, and waits for
     * Accept to return to the menu.
     */
    private static void fill(String user, String password) throws Exception {
        Form settings = (Form) waitFor(Form.class, "Settings");
        ((TextField) settings.get(0)).setString(user);
        ((TextField) settings.get(1)).setString(password);
        command("Accept");
        waitFor(AppContext.class);
    }

    @Test
    public void logInShowsSettingsFirstThenTheWrongPasswordErrorThenTheContacts() throws Exception {
        Gateway.start();
        open(0);
        // With no saved account, Log in opens Settings first.
        fill("ann@example.com", "wrong");

        open(0);
        // The wrong password is only reported on the next Log in.
        waitForText("Wrong Username and/or Password Login to MiM.");
        command("Accept");
        fill("ann@example.com", "annpw");

        open(0);
        // The isn request carries status NLN, language en, country us and an empty phone.
        Gateway.waitForLog("ann@example.com isn estado=NLN lang=en country=us phone= -> OK");
        Gateway.waitForLog("ann@example.com ismsn estado=NLN umsn=ann@example.com -> OK");
        ContactListScreen list = Gateway.waitForRow("Carl");
        assertEquals("Messenger Contacts", list.getTitle());
        assertEquals("Bob\nCarl\n", text(list));
        // Bob is not online in this test, so his row shows the offline icon statusIcons[1].
        assertSame(ChatController.statusIcons[1], list.getImage(0));
    }
}
