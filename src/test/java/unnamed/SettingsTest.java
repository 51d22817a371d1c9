/*
 * Edits the Settings form opened from menu cell 3, saves it with Accept, then reopens it to check
 * the stored account comes back; a second edit left with Cancel must not reach AccountSettings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** J3: Settings saves the account in the record store and shows it again; Cancel keeps it. */
public class SettingsTest {

    @Test
    public void acceptSavesTheSettingsAndCancelLeavesThem() throws Exception {
        Form form = (Form) open(3);
        assertEquals("Settings", form.getTitle());
        // A fresh form holds only the domain in the user field.
        assertEquals("@hotmail.com", ((TextField) form.get(0)).getString());
        ((TextField) form.get(0)).setString("Alice@Example.com");
        ((TextField) form.get(1)).setString("secret");
        ((ChoiceGroup) form.get(3)).setSelectedIndex(9, true);
        ((TextField) form.get(4)).setString("5550100");
        command("Accept");
        waitFor(AppContext.class);

        AccountSettings saved = AccountSettings.getInstance();
        assertEquals("alice@example.com", saved.user);
        assertEquals("secret", saved.password);
        assertEquals(9, saved.countryIndex);
        assertEquals("5550100", saved.phone);

        form = (Form) open(3);
        assertEquals("alice@example.com", ((TextField) form.get(0)).getString());
        assertEquals("secret", ((TextField) form.get(1)).getString());
        assertEquals(9, ((ChoiceGroup) form.get(3)).getSelectedIndex());
        assertEquals("5550100", ((TextField) form.get(4)).getString());
        ((TextField) form.get(0)).setString("bob@example.com");
        command("Cancel");
        waitFor(AppContext.class);
        assertEquals("alice@example.com", AccountSettings.getInstance().user);
    }
}
