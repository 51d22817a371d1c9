/*
 * Shows an implicit list of three contact actions for a ContactListScreen and forwards the chosen
 * entry to ChatController.commandAction as the matching command. It passes the list as the screen,
 * so the controller acts as if the command came from that list; Back returns to the list.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class ContactMenu extends List implements CommandListener {

    public ContactListScreen list;
    public ChatController controller;
    /**
     * Loaded once and shared by every menu; if loading fails it stays null, the entries show
     * without an icon, and the next menu tries to load it again.
     */
    public static Image menuIcon = null;

    public ContactMenu(String title, ContactListScreen list,
	ChatController controller) {
	super(title, List.IMPLICIT);
	this.list = list;
	this.controller = controller;
	if (menuIcon == null) {
	    try { menuIcon = Image.createImage("/res/itemMenu.png");
	    } catch (IOException ex) { menuIcon = null; }
	}
	append(" Contact Info", menuIcon);
	append(" Add Contact", menuIcon);
	append(" My Info", menuIcon);
	addCommand(ChatController.backCommand);
	addCommand(ChatController.acceptCommand);
	setCommandListener(this);
	controller.display.setCurrent(this);
    }

    public final void commandAction(Command cmd, Displayable d) {
		if ((cmd == List.SELECT_COMMAND) ||
			(cmd == ChatController.acceptCommand)) {
	    // The cases must follow the order of the append calls in the constructor; any other index
	    // is ignored.
	    switch (getSelectedIndex()) {
	    case 0:
		controller.commandAction(ChatController.contactInfoCommand, list);
		break;
	    case 1:
		controller.commandAction(ChatController.addContactCommand, list);
		break;
	    case 2:
		controller.commandAction(ChatController.myInfoCommand, list);
		break;
	    }
	} else if (cmd == ChatController.backCommand) {
	    controller.display.setCurrent(list);
	}
    }

}
