/*
 * Runs one long conversation through a single chat form, covering the emoticon picker, sending and
 * receiving, unread markers on the contact row, a long incoming message and a send that cannot
 * connect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * J8: chat both ways with an emoticon; unread messages mark the row until the chat is opened; a
 * message longer than one read buffer arrives whole; a message the gateway can't be reached for is
 * reported.
 */
public class ChatTest {

    @Test
    public void chatSendsAndShowsMessagesWithEmoticonsBothWays() throws Exception {
        ChatForm chat = Gateway.annChatsWithBob();

        chat.inputField.setString("hi ");
        command("Emoticon");
        waitFor(EmoticonPicker.class);
        // RIGHT moves the picker one emoticon on, which inserts ":O" into the input field, as the
        // assertion below shows.
        key(Canvas.RIGHT);
        command("Accept");
        assertSame(chat, waitFor(ChatForm.class));
        assertEquals("hi :O", chat.inputField.getString());
        command("Send");
        Gateway.waitForLog("ann@example.com msgm msg=hi%20:O usrd=bob@example.com -> OK");
        assertEquals("<Ann> hi ", ((StringItem) chat.get(1)).getText());
        // The sent line is split into a text item and an image item, and that image must be the
        // controller's own emoticon image, not a copy.
        assertSame(((ChatController) field(chat, "controller")).emoticonImages[1], ((ImageItem) chat.get(2)).getImage());
        String full = "12345678901234567890123456789012345678901234567890";
        // The text is 50 + 50 + 49 = 149 characters, long enough that inserting the picked
        // emoticon code would not fit.
        full = full + full + full.substring(1);
        chat.inputField.setString(full);
        command("Emoticon");
        waitFor(EmoticonPicker.class);
        command("Accept");
        assertSame("an emoticon that does not fit is left out", chat, waitFor(ChatForm.class));
        assertEquals(full, chat.inputField.getString());
        chat.inputField.setString("");
        // Bob's queue holds the message with its space coded as %20, then a trailing space and
        // newline.
        assertTrue(Gateway.peer("bob@example.com", "getb").matches("(?s).*MSG ann@example.com \\d+ hi%20:O \n.*"));

        Gateway.peer("bob@example.com", "msgm", "msg", "hello%20ann", "usrd", "ann@example.com");
        waitForText("<Bob> hello ann");
        command("Back");
        // The "[...]" marker is what the row shows once the chat has been viewed; the next message
        // turns it into "[ ! ]".
        Gateway.waitForRow("[...] Bob");

        Gateway.peer("bob@example.com", "msgm", "msg", "still%20there?", "usrd", "ann@example.com");
        Gateway.waitForRow("[ ! ] Bob");
        select("Bob");
        assertTrue(text(waitForText("<Bob> still there?")).indexOf("<Bob> hello ann") > 0);

        StringBuffer longText = new StringBuffer();
        while (longText.length() < 1100) longText.append("long%20line%20");
        Gateway.say("ann@example.com MSG bob@example.com 9999 " + longText + "end");
        waitForText(longText.toString().replace("%20", " ") + "end");

        // Binding a free port and closing it again leaves a port with no listener, so pointing the
        // proxy there makes the next Send fail to connect.
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        socket.close();
        chat.inputField.setString("lost");
        command("Send");
        waitForText("Error sending/receiving data or interrupted operation.");
    }
}
