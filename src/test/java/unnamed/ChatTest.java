package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** J8: chat both ways with an emoticon; unread messages mark the row until the chat is opened. */
public class ChatTest {

    @Test
    public void chatSendsAndShowsMessagesWithEmoticonsBothWays() throws Exception {
        ChatForm chat = Gateway.annChatsWithBob();

        chat.inputField.setString("hi ");
        command("Emoticon");
        waitFor(EmoticonPicker.class);
        key(Canvas.RIGHT);
        command("Accept");
        assertSame(chat, waitFor(ChatForm.class));
        assertEquals("hi :O", chat.inputField.getString());
        command("Send");
        Gateway.waitForLog("ann@example.com msgm msg=hi%20:O usrd=bob@example.com -> OK");
        assertEquals("<Ann> hi ", ((StringItem) chat.get(1)).getText());
        assertSame(((ChatController) field(chat, "controller")).emoticonImages[1], ((ImageItem) chat.get(2)).getImage());
        assertTrue(Gateway.peer("bob@example.com", "getb").matches("(?s).*MSG ann@example.com \\d+ hi%20:O \n.*"));

        Gateway.peer("bob@example.com", "msgm", "msg", "hello%20ann", "usrd", "ann@example.com");
        waitForText("<Bob> hello ann");
        command("Back");
        Gateway.waitForRow("[...] Bob");

        Gateway.peer("bob@example.com", "msgm", "msg", "still%20there?", "usrd", "ann@example.com");
        Gateway.waitForRow("[ ! ] Bob");
        select("Bob");
        assertTrue(text(waitForText("<Bob> still there?")).indexOf("<Bob> hello ann") > 0);
    }
}
