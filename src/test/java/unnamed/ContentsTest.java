/*
 * Walks the contents browser from country to category to entry and details against the gateway's
 * files, including a missing category, a missing country and a country whose entries offer no
 * download.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;

import org.junit.Test;

/**
 * J14: countries, categories, entries, details and download; free-only category; an entry with no
 * icon line; missing files, whose error rows neither download nor open.
 */
public class ContentsTest {

    @Test
    public void contentsBrowsesCategoriesEntriesAndDetails() throws Exception {
        Gateway.start();
        // Menu item 4 opens the country list, a List titled "Country".
        open(4);
        waitFor(List.class, "Country");
        select("UK");
        List categories = (List) waitFor(ServerListScreen.class);
        waitForText("Wallpapers");
        assertEquals("Ringtones\nFree\nGames\nWallpapers\n", text(categories));
        assertNotNull(categories.getImage(0));
        // Row 3 is Wallpapers, whose entry has no icon line.
        assertNotNull("an entry with no icon line gets the default icon", categories.getImage(3));

        select("Ringtones");
        List entries = (List) waitFor(ResourceList.class);
        waitForText("Tone02");
        assertNotNull(find(entries, "Download"));
        select("Tone01");
        Form details = (Form) waitFor(DownloadForm.class);
        waitForText("A short ring tone.");
        assertTrue(details.get(0) instanceof ImageItem);
        command("Download");
        // The download screen joins the entry's text, the number to send to and the entry's name
        // into three rows.
        assertEquals("Send\nTone one\nto 84001 for Download Tone01\n", text(waitFor(InfoForm.class)));
        command("Back");
        waitFor(DownloadForm.class);
        command("Back");
        waitFor(ResourceList.class);
        command("Back");
        waitFor(ServerListScreen.class);

        select("Games");
        // Games has no file for UK, so its list holds one error row.
        waitForText("ERROR:  Not found.");
        command("Download");
        // Download on the error row leaves the entry list current.
        waitFor(ResourceList.class);
        command("Back");
        waitFor(ServerListScreen.class);

        select("Free");
        // Free shows only a price line instead of entries.
        assertEquals("Every download costs 1.50 GBP.\n", text(waitForText("1.50")));
        command("Back");
        waitFor(ServerListScreen.class);
        command("Back");
        waitFor(List.class, "Country");

        select("Denmark");
        waitForText("ERROR:  Not found.");
        select("ERROR");
        // Selecting Denmark's error row stays on the category list.
        waitFor(ServerListScreen.class);
        command("Back");
        waitFor(List.class, "Country");

        select("USA");
        waitFor(ServerListScreen.class);
        waitForText("Games");
        select("Games");
        entries = (List) waitFor(ResourceList.class);
        waitForText("ERROR:  Not found.");
        assertNull("download only for the default country", commandOrNull(entries, "Download"));
    }
}
