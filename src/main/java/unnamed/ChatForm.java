/*
 * Shows one contact's conversation: an input field at the top and each message below it as text
 * and emoticon image items. loadContact rebuilds the form from the contact's chat buffer.
 * showMessage later adds one message, but only if it comes from the shown contact and its id is
 * not in recentIds. appendMessage inserts at position 1, so the newest message sits right under
 * the input field, and it records the id. parseEmoticons relies on the controller's emoticonCodes
 * and emoticonImages sharing indexes.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * 
 * Form used for handling sending messages.
 * 
 */
public final class ChatForm extends Form {

	public Contact contact = null;
	public TextField inputField;
	/**
	 * Ids already shown, which showMessage skips. clearItems sizes the array to the chat buffer
	 * and fills it with -30000, the same value the short constructor passes as focusId.
	 */
	private int[] recentIds;
	private int recentIndex = 0;
	private String senderLabel = "";
	private ChatController controller;
	private Image icon;

	public ChatForm(ChatController controller, String title, Contact contact) {
		this(controller, title, contact, -30000);
	}

	public ChatForm(ChatController controller, String title, Contact contact, int focusId) {
		super(title);
		this.controller = controller;

		try {
			this.icon = Image.createImage("/res/12x12.png");
			System.out.println(this.icon);
		} catch (IOException ie) {
		}

		this.setCommandListener(controller);
		this.addCommand(ChatController.sendCommand);
		this.addCommand(ChatController.backCommand);
		this.addCommand(ChatController.emoticonCommand);

		// A null contact adds nothing and leaves this.contact null.
		showMessage(contact, focusId, true);
	}

	public final void showContact(Contact contact) {
		// Showing the same address again keeps the typed text and the items instead of rebuilding
		// them.
		if (this.contact == null || !this.contact.address.equals(contact.address)) {
			this.loadContact(contact);
		}
	}

	public final void appendInput(String emoticon) {
		if (this.inputField != null) {
			String text = this.inputField.getString();
			text += emoticon;
			// A result longer than the field's maximum (150, set in loadContact) is dropped, and
			// the field keeps its old text.
			if (text.length() <= this.inputField.getMaxSize())
				this.inputField.setString(text);
		}
	}

	public final void showMessage(Contact sender, int msgId, boolean showFirst) {
		if (sender != null) {
			if (showFirst) {
				this.showContact(sender);
			}
			if (sender.address.equals(this.contact.address)) {
				boolean show = true;
				for (int i = 0; i < this.recentIds.length; i++) {
					if (this.recentIds[i] == msgId) {
						show = false;
						break;
					}
				}
				if (show) {
					Object[] message = sender.chat.findByKey(msgId);
					if (message != null) {
						this.appendMessage("<" + ((Contact) message[0]).nickname + "> ", message[1].toString(), msgId);
					}
				}
			}
		}
	}

	/**
	 * For a message split into "hi ", an image and " ok", the items land at 1, 2 and 3, and older
	 * messages move down three places. The id is recorded even when msg is null and nothing is
	 * inserted.
	 */
	private void appendMessage(String prefix, String msg, int id) {
		Vector emoticonItems = this.parseEmoticons(msg);
		if (emoticonItems != null) {
			if (emoticonItems.firstElement() instanceof Image) {
				this.insert(1, new ImageItem(prefix, (Image) emoticonItems.firstElement(), ImageItem.LAYOUT_LEFT, "NULL"));
			} else {
				this.insert(1, new StringItem(this.senderLabel, prefix + emoticonItems.firstElement()));
			}
			for (int n = 1; n < emoticonItems.size(); n++) {
				if (emoticonItems.elementAt(n) instanceof Image) {
					this.insert(n + 1, new ImageItem(this.senderLabel, (Image) emoticonItems.elementAt(n), ImageItem.LAYOUT_LEFT, "NULL"));
				} else {
					this.insert(n + 1, new StringItem(this.senderLabel, emoticonItems.elementAt(n).toString()));
				}
			}
		}
		// recentIds works as a ring: with 15 slots, the 16th id overwrites slot 0.
		this.recentIds[this.recentIndex++] = id;
		if (this.recentIndex >= this.recentIds.length)
			this.recentIndex = 0;
	}

	private void loadContact(Contact contact) {
		this.contact = contact;
		// clearItems reads this.contact.chat, so the contact and its chat must both be set before
		// it runs.
		if (contact.chat == null) {
			contact.createChat();
		}
		this.clearItems();
		this.inputField = new TextField("", contact.chat.label, 150, TextField.ANY);
		this.append(this.inputField);
		int[] ids = contact.chat.peekIds(1000);
		if (ids != null) {
			// Every message goes in at position 1, so the last id from peekIds ends up on top.
			for (int n = 0; n < ids.length; n++) {
				Object[] record = contact.chat.findByKey(ids[n]);
				if (record != null) {
					this.appendMessage("<" + ((Contact) record[0]).nickname + "> ", (String) record[1], ids[n]);
				}
			}
		}
	}

	private void clearItems() {
		while (this.size() > 0) {
			this.delete(0);
		}
		this.recentIds = new int[this.contact.chat.size()];
		for (int n = 0; n < this.recentIds.length; n++) {
			this.recentIds[n] = -30000;
		}
		System.gc();
	}

	/**
	 * Returns null for a null message and a single element holding the whole text when no code
	 * matches. Otherwise it returns text pieces and images in message order; "hi :)" with ":)" as
	 * a code gives "hi " followed by that code's image.
	 */
	private Vector parseEmoticons(String msg) {
		Vector elements = null;
		if (msg != null) {
			int[] nextStops = new int[msg.length()];
			int[] nextStopCodes = new int[nextStops.length];
			int count = 0;
			int offset = 0;
			int found = 0;
			// codes are matched case-insensitively, text is kept as typed
			String upperMsg = msg.toUpperCase();
			for (int i = 0; i < this.controller.emoticonCodes.length; i++) {
				while ((found = upperMsg.indexOf(this.controller.emoticonCodes[i], offset)) >= 0) {
					nextStops[count] = found;
					nextStopCodes[count++] = i;
					// The search resumes after each match, so one code never matches itself twice;
					// different codes can still overlap, and the later one is skipped below.
					offset = found + this.controller.emoticonCodes[i].length();
				}
				offset = 0;
			}
			if (count > 0) {
				elements = new Vector(count, 5);
				if (count > 1) {
					// Positions and code indexes swap together. Equal positions are never swapped,
					// so two codes found at one position stay in code order, and the earlier entry
					// of emoticonCodes wins.
					sortByIndex(nextStops, nextStopCodes, count);
				}
				int lastStop = 0;
				for (int n = 0; n < count; n++) {
					// A code that starts inside the one before it, such as ":O" in "<:O)", is skipped.
					if (nextStops[n] < lastStop)
						continue;
					if (nextStops[n] > lastStop) {
						elements.addElement(msg.substring(lastStop, nextStops[n]));
						lastStop = nextStops[n];
					}
					// A message that starts with an emoticon gets senderLabel as leading text, so
					// appendMessage always has a string to put the prefix on.
					if (elements.size() == 0)
						elements.addElement(this.senderLabel);

					elements.addElement(this.controller.emoticonImages[nextStopCodes[n]]);
					lastStop += this.controller.emoticonCodes[nextStopCodes[n]].length();
				}
				if (lastStop < msg.length())
					elements.addElement(msg.substring(lastStop, msg.length()));
			} else {
				elements = new Vector(1, 1);
				elements.addElement(msg);
			}
		}
		return elements;
	}

	/**
	 * Bubble sort over the first length entries, repeating passes until one pass makes no swap.
	 */
	private static void sortByIndex(int[] indexes, int[] values, int length) {
		boolean doTrade = true;
		int a, b;
		while (doTrade) {
			doTrade = false;
			for (int i = 1; i < length; i++) {
				if (indexes[i - 1] > indexes[i]) {
					a = indexes[i];
					indexes[i] = indexes[i - 1];
					indexes[i - 1] = a;
					b = values[i];
					values[i] = values[i - 1];
					values[i - 1] = b;
					doTrade = true;
				}
			}
		}
	}
}
