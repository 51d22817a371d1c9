/*
 * Lists contacts with status icons, keeping contacts in the same order as the rows, so row i is
 * contacts[i]. A single connecting row may follow them, tracked by connectingIndex. updateContact
 * removes that row before touching other rows, and removeContact shifts its index. setContacts
 * replaces everything, updateContact changes or adds one row, and removeContact drops one.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class ContactListScreen extends List {

	private Contact[] contacts = null;
	private int connectingIndex = -1;
	public boolean messenger = false;
	private ChatController controller;

	public ContactListScreen(ChatController controller, boolean messenger) {
		// The title reads "Messenger Contacts" or "MiM Contacts".
		super((messenger ? "Messenger" : "MiM") + " Contacts", List.IMPLICIT);
		this.messenger = messenger;
		this.controller = controller;
		this.contacts = null;
		updateCommands();
		this.setCommandListener(controller);
	}

	public final void clear() {
		contacts = null;
		connectingIndex = -1;
		while (this.size() > 0)
			this.delete(0);
		System.gc();
	}

	/**
	 * Removes the varying commands first, then adds the fixed ones and exactly one of logout,
	 * switch to Messenger or log in, chosen by the messenger flag and the login state.
	 */
	public final void updateCommands() {
		this.removeCommand(ChatController.chatCommand);
		this.removeCommand(ChatController.manageContactsCommand);
		this.removeCommand(ChatController.logoutMessengerCommand);
		this.removeCommand(ChatController.switchToMimCommand);
		this.removeCommand(ChatController.switchToMessengerCommand);
		this.removeCommand(ChatController.loginMessengerCommand);
		this.removeCommand(ChatController.backCommand);
		this.addCommand(ChatController.chatCommand);
		this.addCommand(ChatController.manageContactsCommand);
		this.addCommand(ChatController.backCommand);
		this.addCommand(ChatController.sortContactsCommand);

		if (messenger) {
			this.addCommand(ChatController.logoutMessengerCommand);
		} else if (controller.session.link.loggedIn) {
			this.addCommand(ChatController.switchToMessengerCommand);
		} else {
			this.addCommand(ChatController.loginMessengerCommand);
		}
	}

	public final Contact getContact(int index) {
		// Rows past the contacts, such as the connecting row, return null instead of throwing.
		if (contacts != null && index < contacts.length)
			return contacts[index];
		else
			return null;
	}

	/**
	 * Requires contacts to be non-null, and only the first match is removed. Example: removing B
	 * from [A, B, C] deletes row 1 and leaves [A, C], and a connecting row at 3 moves to 2.
	 */
	public final void removeContact(String address) {
		if (address != null) {
			for (int i = 0; i < contacts.length; i++) {
				if (contacts[i].address.equals(address)) {
					this.delete(i);
					if (connectingIndex > i)
						connectingIndex--;
					contacts[i] = null;
					int length = contacts.length;
					Contact[] newContacts = new Contact[length - 1];
					int count = 0;
					for (int n = 0; n < length; n++) {
						if (contacts[n] != null) {
							newContacts[count++] = contacts[n];
						}
					}
					contacts = newContacts;
					break;
				}
			}
		}
	}

	private void removeConnectingItem() {
		if (connectingIndex > -1) {
			this.delete(connectingIndex);
			connectingIndex = -1;
		}
	}

	public final void showConnecting() {
		// Keeps at most one connecting row.
		removeConnectingItem();
		StringBuffer sb = new StringBuffer();
		if (messenger) {
			sb.append("Connecting to Messenger...").append('\n');
		} else {
			sb.append("Connecting to MiM...").append('\n');
		}
		sb.append("Please wait.");
		connectingIndex = this.append(sb.toString(), null);
	}

	/**
	 * Updates the list entry (display name and status icon) of a known contact, or appends the contact if it is not yet listed.
	 */
	public synchronized final void updateContact(Contact contact) {
		// The connecting row sits after the contacts; removing it first makes an appended row land
		// at the same index the contact gets in contacts.
		removeConnectingItem();

		boolean newContact = true;
		int index = 0;
		if (this.contacts != null) {
			// On a match the loop breaks with index at that contact's row.
			for (index = 0; index < this.contacts.length; index++) {
				if (this.contacts[index].address.equals(contact.address)) {
					newContact = false;
					break;
				}
			}
		}
		if (!newContact) {
			Image statusIcon = ChatController.statusIcon(contact.status);
			this.set(index, displayName(contact), statusIcon);
		} else {
			Image statusIcon = ChatController.statusIcon(contact.status);
			this.append(displayName(contact), statusIcon);
			addContact(contact);
		}
	}

	/**
	 * A contact with a chat buffer gets "[ ! ] " in front of the nickname when the buffer is
	 * dirty, otherwise "[...] "; nickname "Ann" with a dirty buffer shows "[ ! ] Ann".
	 */
	private static String displayName(Contact contact) {
		String dispName = contact.nickname;
		RingBuffer chat;
		if ((chat = contact.chat) != null) {
			if (chat.dirty) {
				dispName = "[ ! ] " + dispName;
			} else {
				dispName = "[...] " + dispName;
			}
		}
		return dispName;
	}

	public final void setContacts(Contact[] list) {
		// The given array is kept, not copied, and must be non-null.
		this.contacts = list;
		connectingIndex = -1;
		while (this.size() > 0)
			this.delete(0);
		for (int n = 0; n < contacts.length; n++) {
			Image statusIcon = ChatController.statusIcon(contacts[n].status);

			this.append(displayName(contacts[n]), statusIcon);
		}
	}

	/**
	 * Grows the array by one full copy for each added contact; always returns true.
	 */
	private boolean addContact(Contact contact) {
		if (contacts == null) {
			contacts = new Contact[1];
			contacts[0] = contact;
		} else {
			int size = contacts.length;
			Contact[] newList = new Contact[size + 1];
			for (int i = 0; i < size; i++) {
				newList[i] = contacts[i];
			}
			newList[size] = contact;
			contacts = newList;
		}
		return true;
	}
}
