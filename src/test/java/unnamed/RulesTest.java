/*
 * Checks the queue, the history buffer, the contact ordering and the emoticon split on plain
 * objects; only the last test starts the emulator, for the display and images a ChatForm needs.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** The queues, the chat history, the contact ordering and the emoticon split that the jobs rest on. */
public class RulesTest {

    @Test
    public void ringQueueRefusesWhenFullAndReturnsNullWhenEmpty() {
        RingQueue queue = new RingQueue(2);
        assertNull(queue.poll());
        // Built with 2, the queue takes four items and refuses the fifth; polls return them in
        // insertion order, and an empty queue polls null.
        for (int i = 0; i < 4; i++) assertTrue(queue.enqueue(new Object[]{"m" + i}));
        assertFalse("one slot stays free", queue.enqueue(new Object[]{"m4"}));
        assertEquals("m0", queue.poll()[0]);
        assertTrue("the freed slot is reused", queue.enqueue(new Object[]{"m4"}));
        for (int i = 1; i <= 4; i++) assertEquals("m" + i, queue.poll()[0]);
        assertFalse(queue.hasItems());
    }

    @Test
    public void ringBufferKeepsTheNewestMessagesOldestFirst() {
        RingBuffer chat = new RingBuffer(3);
        Contact ann = new Contact("ann@example.com", "Ann", "NLN", true);
        assertNull(chat.peekIds(10));
        // Four messages in room for three drop id 1, so peekIds gives 2, 3, 4 oldest first and
        // findByKey(1) is null; an empty buffer peeks null.
        for (int id = 1; id <= 4; id++) chat.enqueue(ann, "text" + id, id);
        assertTrue(chat.dirty);
        assertArrayEquals(new int[]{2, 3, 4}, chat.peekIds(10));
        assertNull("overwritten", chat.findByKey(1));
        assertEquals("text4", chat.findByKey(4)[1]);
        // Each takeNextId call is expected to return less than the call before it.
        assertTrue(RingBuffer.takeNextId() > RingBuffer.takeNextId());
    }

    @Test
    public void contactListPutsOnlineBeforeOfflineEachByNicknameAndSkipsEmptySlots() {
        ContactList list = new ContactList(null, null);
        list.updateContact("zed@example.com", "Zed", "NLN", true);
        list.updateContact("amy@example.com", "amy", "FLN", true);
        list.updateContact("bob@example.com", "Bob", "BSY", true);
        list.updateContact("cat@example.com", "Cat", "NLN", false);
        list.updateContact("dan@example.com", "Dan", "FLN", true);
        // Cat, passed false, and the stale Dan are left out; NLN and BSY come before FLN, so amy
        // trails Bob and Zed.
        list.markStale("dan@example.com");
        Contact[] shown = list.getContacts(true);
        assertEquals(3, shown.length);
        assertEquals("Bob", shown[0].nickname);
        assertEquals("Zed", shown[1].nickname);
        assertEquals("amy", shown[2].nickname);

        // After removeOffline(true) the list asked for with true is null while Cat, in the false
        // list, remains; a later update renames that same entry.
        list.removeOffline(true);
        assertNull(list.getContacts(true));
        assertEquals("Cat", list.getContacts(false)[0].nickname);
        list.updateContact("cat@example.com", "Kat", "FLN", false);
        assertEquals("Kat", list.findContact("cat@example.com").nickname);
    }

    @Test
    public void chatFormSplitsTextAndEmoticonsInOrder() throws Exception {
        Emulator.start();
        ChatController controller = new ChatController(Emulator.display(), null);
        Contact ann = new Contact("ann@example.com", "Ann", "NLN", true);
        // The text becomes the prefixed string, the image for ":)", " and ", then the image for
        // "(l)"; with item 0 that makes five, and no item follows the final emoticon.
        ann.createChat().enqueue(ann, "hi :) and (l)", 7);
        ChatForm form = new ChatForm(controller, "Chat", ann);
        assertEquals(5, form.size());
        assertEquals("<Ann> hi ", ((StringItem) form.get(1)).getText());
        assertEquals(controller.emoticonImages[0], ((ImageItem) form.get(2)).getImage());
        assertEquals(" and ", ((StringItem) form.get(3)).getText());
        assertEquals(controller.emoticonImages[2], ((ImageItem) form.get(4)).getImage());

        ann.chat.enqueue(ann, ":)", 8);
        // Showing id 8 twice adds its two items only once, at index 1, ahead of the older message.
        form.showMessage(ann, 8, false);
        form.showMessage(ann, 8, false);
        assertEquals("shown once", 7, form.size());
        assertEquals("<Ann> ", ((StringItem) form.get(1)).getText());
        assertTrue(form.get(2) instanceof ImageItem);
    }
}
