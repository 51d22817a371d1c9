/*
 * Shows a contact's nickname, address and status, and carries the commands for that contact. A
 * messenger contact is shown read-only, with block or unblock and delete. Any other contact gets
 * an editable nickname and a single-choice status list, with accept and cancel. saveChanges sends
 * whichever of the two values differs from the contact through controller.session.link. The form
 * makes itself current when it is built.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * 
 * Special screen for handling contact information as well as their nickname and online status. Contains the change nickname and change status forms as well.
 */
public final class ContactForm extends Form {

	public Contact contact;
	public ChatController controller;
	private String[] statusOptions;
	private ChoiceGroup statusChoice;
	private TextField nicknameField = null;

	public ContactForm(String title, Contact contact, ChatController controller) {
		super(title);
		this.contact = contact;
		this.controller = controller;
		// Runs after contact is set, since the commands it adds depend on that contact.
		this.updateCommands();
		if (contact.messenger) {
			this.append(new StringItem("Nickname:", contact.nickname + '\n'));
		} else {
			nicknameField = new TextField("Nickname:", contact.nickname, 30, TextField.ANY);
			this.append(nicknameField);
		}
		this.append(new StringItem("Mobile Email Account:", contact.address + '\n'));

		if (contact.messenger) {
			statusChoice = new ChoiceGroup("Status", ChoiceGroup.MULTIPLE);
			this.append(new StringItem("Status: ", ""));
			this.append(ChatController.statusIcon(contact.status));
			this.append(ChatController.statusName(contact.status));
		} else {
			statusChoice = new ChoiceGroup("Status", ChoiceGroup.EXCLUSIVE);
			// altStatus true picks statusNames and false picks statusNamesAlt; the same flag is
			// passed to both link calls in saveChanges.
			if (contact.altStatus) {
				statusOptions = MessengerSession.statusNames;
			} else {
				statusOptions = MessengerSession.statusNamesAlt;
			}
			for (int i = 0; i < statusOptions.length; i++) {
				statusChoice.append(ChatController.statusName(statusOptions[i]), ChatController.statusIcon(statusOptions[i]));

			}
			// A status that is not among the options selects the first one, because indexOfStatus
			// falls back to 0.
			statusChoice.setSelectedIndex(indexOfStatus(contact.status), true);
			this.append(statusChoice);
		}

		this.setCommandListener(controller);
		controller.display.setCurrent(this); // show now
	}

	private int indexOfStatus(String status) {
		int index = 0;
		for (int n = 0; n < statusOptions.length; n++) {
			if (statusOptions[n].equals(status)) {
				index = n;
				break;
			}
		}
		return index;
	}

	/**
	 * Needs a non-messenger contact, since only that branch sets nicknameField and statusOptions.
	 * Nothing is sent for a value equal to the contact's current one.
	 */
	public final void saveChanges() {
		String s = nicknameField.getString();
		if (s != null && !s.equals(contact.nickname)) {
			controller.session.link.renameContact(s, contact.altStatus);
		}
		s = statusOptions[statusChoice.getSelectedIndex()];
		if (s != null && !s.equals(contact.status)) {
			controller.session.link.changeStatus(s, contact.altStatus);
		}

	}

	private void updateCommands() {
		// Removing all six first means a repeated call never leaves commands from an earlier
		// state.
		this.removeCommand(ChatController.backCommand);
		this.removeCommand(ChatController.acceptCommand);
		this.removeCommand(ChatController.cancelCommand);
		this.removeCommand(ChatController.unblockContactCommand);
		this.removeCommand(ChatController.blockContactCommand);
		this.removeCommand(ChatController.deleteContactCommand);

		if (contact != null) {
			if (contact.messenger) {
				this.addCommand(ChatController.backCommand);
				// The statuses BLKN and BLKF count as blocked.
				if (contact.status.equals("BLKN") || contact.status.equals("BLKF"))
					this.addCommand(ChatController.unblockContactCommand);
				else
					this.addCommand(ChatController.blockContactCommand);
				this.addCommand(ChatController.deleteContactCommand);
			} else {
				this.addCommand(ChatController.acceptCommand);
				this.addCommand(ChatController.cancelCommand);
			}
		}
	}
}
