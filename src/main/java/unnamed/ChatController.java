/*
 * Runs the chat client's user interface: it loads status and emoticon images, creates the shared
 * commands, and handles every command from the contact lists, the chat window, forms and alerts in
 * commandAction. Events produced elsewhere are put in a RingQueue. processEvents starts a worker
 * thread, and run drains the queue, updating the messenger list, opening the ChatForm, or showing
 * alert and error forms. State is kept across calls: alertCode and errorCode remember which alert
 * is up so that its Accept can pick the next screen, returnScreen holds what was showing before,
 * and currentList is the list to go back to. setSession and setMessageQueue must be called before
 * connect, run or commandAction touch the lists, the session or the queue.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ChatController implements Runnable, EventCodes, CommandListener {

    /**
     * The commands are static and are reassigned by each constructor call; other screens such as
     * ContactMenu use these same objects, and commandAction matches them by identity, so a command
     * with the same label built elsewhere would not match.
     */
    public static Command chatCommand;
    public static Command sendCommand;
    public static Command emoticonCommand;
    public static Command manageContactsCommand;
    public static Command switchToMimCommand;
    public static Command switchToMessengerCommand;
    public static Command loginMessengerCommand;
    public static Command logoutMessengerCommand;
    public static Command myInfoCommand;
    public static Command addContactCommand;
    public static Command contactInfoCommand;
    public static Command blockContactCommand;
    public static Command unblockContactCommand;
    public static Command deleteContactCommand;
    public static Command acceptCommand;
    public static Command cancelCommand;
    public static Command backCommand;
    public static Command alertOkCommand;
    public static Command sortContactsCommand;
    /**
     * Indexed by statusIndex; an entry is null when its image failed to load, because loadImage
     * returns null on IOException.
     */
    public static Image[] statusIcons;
    /**
     * The order matters: statusIndex returns positions in this array, so reordering the paths
     * changes which icon each status gets.
     */
    private String[] statusIconPaths = new String[]
				 {"/res/NLN.png", "/res/FLN.png",
				  "/res/PHN.png", "/res/BRB.png",
				  "/res/IDL.png", "/res/BSY.png",
				  "/res/TRV.png", "/res/BNLN.png",
				  "/res/BFLN.png", "/res/EAT.png",
				  "/res/MEE.png"};
    private boolean running = false;
    private RingQueue messageQueue = null;
    public MessengerSession session;
    public Display display;
    private ContactListScreen mimContactList;
    private ContactListScreen messengerContactList;
    /**
     * Created on the first chat or the first incoming message, then reused for every contact.
     */
    private ChatForm chatWindow = null;
    private Form addContactForm = null;
    private TextField addContactField;
    private ContactListScreen addContactTarget;
    private Form incomingContactForm;
    private boolean incomingIsMessenger;
    private String incomingContactId;
    /**
     * Set by showAlert and showIncomingContactRequest to the screen that was current, and cleared
     * once the user answers.
     */
    private Displayable returnScreen;
    public Image[] emoticonImages;
    private String[] emoticonPaths = new String[]
				    {"/res/e01.png", "/res/e02.png",
				     "/res/e03.png", "/res/e04.png",
				     "/res/e05.png", "/res/e06.png",
				     "/res/e07.png", "/res/e08.png",
				     "/res/e09.png", "/res/e10.png",
				     "/res/e11.png", "/res/e12.png",
				     "/res/e13.png", "/res/e14.png"};
    /**
     * Parallel to emoticonPaths, 14 entries each: index i of both arrays describes the same
     * emoticon, and both are handed to EmoticonPicker together.
     */
    public String[] emoticonCodes = new String[]
				    {":)", ":O", "(L)", ":'(",
				     ":P", ":-O", "8O|", ":D",
				     "8-|", "<:O)", "(H)", "+O(",
				     ":$", ";)"};
    private Displayable homeScreen;
    /**
     * Holds the code of the last ALERT event; codes 200 to 204 are reset to "" when the alert is
     * acknowledged.
     */
    private String alertCode = "";
    private String errorCode = "";
    private ContactListScreen currentList;
    /**
     * A placeholder with a null address while no delete is pending; the Delete Contact answer
     * removes a contact only when the address is non-null, so an Accept without a pending contact
     * sends nothing.
     */
    private Contact pendingDeleteContact = new Contact(null, null, null, false);


    /**
     * Images are loaded before the commands are created; because statusIcons and the commands are
     * static, a second instance replaces the ones the first instance set.
     */
    public ChatController(Display display, Displayable homeScreen) {
	this.homeScreen = homeScreen;
	statusIcons = new Image[statusIconPaths.length];
	for (int i = 0; i < statusIcons.length; i++) {
	    statusIcons[i] = loadImage(statusIconPaths[i]);
	}
	emoticonImages = new Image[emoticonPaths.length];
	for (int i = 0; i < emoticonPaths.length; i++) {
	    emoticonImages[i] = loadImage(emoticonPaths[i]);
	}
	sendCommand = new Command("Send", Command.ITEM, 1);
	emoticonCommand = new Command("Emoticon", Command.ITEM, 2);
	chatCommand = new Command("Chat", Command.ITEM, 1);
	manageContactsCommand = new Command("Manage Contacts", Command.ITEM, 2);
	switchToMimCommand = new Command("Switch to MiM", Command.ITEM, 3);
	switchToMessengerCommand = new Command("Switch to Messenger", Command.ITEM, 3);
	loginMessengerCommand = new Command("Login Messenger", Command.ITEM, 3);
	logoutMessengerCommand = new Command("Logout Messenger", Command.ITEM, 4);
	myInfoCommand = new Command("My Info", Command.ITEM, 1);
	// A separate object from myInfoCommand even though both share one label, so commandAction can
	// tell them apart.
	contactInfoCommand = new Command("My Info", Command.ITEM, 4);
	addContactCommand = new Command("Add Contact", Command.ITEM, 2);
	blockContactCommand = new Command("Block Contact", Command.ITEM, 1);
	unblockContactCommand = new Command("Unblock Contact", Command.ITEM, 2);
	deleteContactCommand = new Command("Delete Contact", Command.ITEM, 3);
	acceptCommand = new Command("Accept", Command.OK, 1);
	cancelCommand = new Command("Cancel", Command.CANCEL, 1);
	backCommand = new Command("Back", Command.BACK, 1);
	sortContactsCommand = new Command("Sort Contacts", Command.ITEM, 9);
	// Separate from acceptCommand despite sharing its label, and of CANCEL type; commandAction
	// checks it only for forms built by showAlert.
	alertOkCommand = new Command("Accept", Command.CANCEL, 1);
	this.display = display;
    }


    /**
     * Builds both list screens around this controller and makes the messenger list current;
     * calling it again replaces both lists with fresh, empty ones.
     */
    public final void setSession(MessengerSession session) {
	this.session = session;
	mimContactList = new ContactListScreen(this, false);
	messengerContactList = new ContactListScreen(this, true);
	currentList = messengerContactList;
    }


    /**
     * Reloads the saved settings first. If a self identity exists, it shows a ConnectionWatcher
     * and queues a login with the stored address, password and status; otherwise it opens
     * SettingsScreen, which returns to the messenger list when already logged in and to homeScreen
     * otherwise.
     */
    public final void connect() {
	session.loadSettings();
	if (session.self != null) {
	    new ConnectionWatcher(null, "Connecting...");
	    session.link.requestLogin(
		  "http://servlet.example:8080/MSNServlet/MSNServlet",
		  session.self.address, session.selfPassword,
		  session.self.status);
	} else {
	    new SettingsScreen(null, display,
				   (session.link.loggedIn ?
				    (Displayable)messengerContactList :
				    (Displayable)homeScreen));
	}
    }


    private void refreshLoginStateOff() {
	updateLoginState(false);
    }


    /**
     * Resets the flags locally without contacting the server: it clears the messenger list, drops
     * those contacts and refreshes both lists' commands. With messengerOnly true it stops there,
     * so error 102 keeps the MiM connection marked as connected.
     */
    private void updateLoginState(boolean messengerOnly) {
	if (session.link.loggedIn) {
	    session.link.loggedIn = false;
	    messengerContactList.clear();
	    session.contacts.removeOffline(true); //Tabla de Contactos de Hotmail
	    messengerContactList.updateCommands();
	    mimContactList.updateCommands();
	}
	if (messengerOnly) return;
	if (session.link.connected) {
	    session.link.connected = false;
	    session.contacts.removeOffline(false); //Tabla de Contactos de MiM
	}
    }


    public final void updateSession() {
	updateSessionState(false);
    }


    /**
     * Unlike updateLoginState, this asks the link to log out: the messenger side goes through
     * returnToHome, and unless messengerOnly is true the main session closes with an alert through
     * notifySessionClosed.
     */
    private void updateSessionState(boolean messengerOnly) {
	if (session.link.loggedIn) {
	    returnToHome();
	}
	if (messengerOnly) {
	    return;
	}
	if (session.link.connected) {
	    notifySessionClosed();
	}
    }


    /**
     * Does nothing unless selfMobile is set. State is cleared only if logoutMessenger returns
     * true; it then shows homeScreen and closes the main session without an alert.
     */
    private void returnToHome() {
	if (session.selfMobile != null) {
	    boolean result = session.link.logoutMessenger();
	    if (result) {
		messengerContactList.clear();
		session.contacts.removeOffline(true);
		messengerContactList.updateCommands();
		mimContactList.updateCommands();
		display.setCurrent(homeScreen);
		closeSession(false);
	    }
	}
    }


    private void notifySessionClosed() {
	closeSession(true);
    }


    /**
     * Logs out only when self is set; the alert appears only if the logout returned true and alert
     * was requested.
     */
    private void closeSession(boolean alert) {
	if (session.self != null) {
	    boolean result = session.link.logout();
	    if (result && alert) {
		showAlert("Alert", "The session has been closed.");
	    }
	}
    }


    private void reloadSettings() {
	if (session != null) {
	    session.loadSettings();
	}
    }


    public final void showMessengerList() {
	display.setCurrent(messengerContactList);
	currentList = messengerContactList;
    }


    /**
     * Runs on the worker thread until hasEvents finds the queue empty. Each event is an Object
     * array with the Integer code at index 0 and the arguments after it; only contacts whose
     * altStatus is true are pushed to messengerContactList.
     */
    public final void run() {
	Object[] event;
	while (hasEvents()) {
	    event = messageQueue.poll();
	    Integer eventCode = (Integer)event[0];
	    if(eventCode == EventCodes.CONTACT_UPDATED) {
		Contact contact = (Contact)event[1];
		if (contact.altStatus) {
		    messengerContactList.updateContact(contact);
		}
	    } else if(eventCode == EventCodes.MESSAGE_RECEIVED) {
		Contact contact = (Contact)event[1];
		if (contact.altStatus) {
		    messengerContactList.updateContact(contact);
		}
		// event[2] is the message id. The first message builds the ChatForm that shows it, and
		// later ones go to showMessage with false, whereas sending passes true.
		if (chatWindow == null) {
		    chatWindow = new ChatForm(this, "Chat", contact,
					      ((Integer)event[2]).intValue());
		} else {
		    chatWindow.showMessage(contact,
			      ((Integer)event[2]).intValue(), false);
		}
	    } else if(eventCode == EventCodes.CHAT_OPENED) {
		Contact contact = (Contact)event[1];
		if (contact.altStatus) {
		    messengerContactList.updateContact(contact);
		}
            } else if(eventCode == EventCodes.CONTACT_OFFLINE) {
	    } else if(eventCode == EventCodes.NICKNAME_CHANGED) {
	    } else if(eventCode == EventCodes.STATUS_CHANGED) {
	    } else if(eventCode == EventCodes.BLOCK_CHANGED) {
	    } else if(eventCode == EventCodes.CONTACT_REMOVED) {
		// event[2] tells which list the removal belongs to; only messenger removals change a list
		// here, looked up by the address string in event[1].
		boolean messenger = ((Boolean)event[2]).booleanValue();
		if (messenger) {
		    messengerContactList.removeContact(event[1].toString());
		}
            } else if(eventCode == EventCodes.CONTACT_REQUEST) {
		showIncomingContactRequest(event[1].toString(), ((Boolean)event[2]).booleanValue());
	    } else if(eventCode == EventCodes.ALERT) {

		// event[1] is the alert code, and for codes 201 to 203 event[2] names the contact or
		// account. An unknown code shows the generic text and keeps the previous alertCode.
		String text = "GENERIC ALERT";
		if (event[1].equals("200")) { //YOU CAN'T SEND MESSAGES WITH STATUS "OFFLINE"
		    alertCode = "200";
		    text = "You can\'t send messages when your status is \'offline\'.";
		} else if (event[1].equals("201")) { //CONTACT STATUS IS OFFLINE
		    alertCode = "201";
		    text = new StringBuffer("Contact ").append(event[2]).append(
			   " status is \'offline\'.").toString();
		} else if (event[1].equals("202")) { //CONTACT STATUS IS BLOCKED
		    alertCode = "202";
		    text = new StringBuffer("Contact ").append(event[2]).append(
			   " status is \'blocked\'.").toString();
		} else if (event[1].equals("203")) { //ACCOUNT DOESN'T EXIST
		    alertCode = "203";
		    text = new StringBuffer("Account ").append(event[2]).append(
			   " doesn\'t exist.").toString();
		} else if (event[1].equals("204")) { //CONTACT IS OFFLINE
		    alertCode = "204";
		    text = "Contact is \'offline\'.";
		}
		showAlert("Alert", text);
            } else if(eventCode == EventCodes.ERROR) {
		// errorCode is reset first so that a stale code cannot steer the next Accept; an unknown
		// code shows the raw code as its text.
		String code = event[1].toString().trim();
		String text = code;
		errorCode = "";
		if (code.equals("0")) {  //Wrong Password (MIM)
		    // Clearing self makes the later closeSession(false) skip the logout and makes connect
		    // open SettingsScreen instead of logging in again.
		    if (session.self != null) {
		        session.self = null;
		    }
		    errorCode = "0";
		    text = "Wrong Username and/or Password Login to MiM.";
		} else if (code.equals("0MSN")) {   //Wrong Password (MSN)
		    errorCode = "0MSN";
		    text = "Wrong Username and/or Password Login to Messenger.";
		} else if (code.equals("1")) {
		    errorCode = "1";
		    text = "Connection Error.";
		} else if (code.equals("2")) {
		    errorCode = "2";
		    text = "The Servlet was not reachable.";
		} else if (code.equals("3")) {
		    errorCode = "3";
		    text = "Connection Error.";
		} else if (code.equals("4")) {
		    errorCode = "4";
		    text = "Error sending/receiving data or interrupted operation.";
		} else if (code.equals("5")) {
		    errorCode = "5";
		    text = "Security Error: You must allow Internet connection.";
		} else if (code.equals("101")) {
		    errorCode = "101";
		    text = "Your account has logged in from another device.\n"
			   + "The current session has been closed.";
		} else if (code.equals("102")) {
		    errorCode = "102";
		    text = "Connection has been closed. Please, login again.";
		} else if (code.equals("104")) {
		    errorCode = "104";
		    text = "Connection has been closed due to a timeout. "
			   + "Please, login again.";
		}
		// Login failures keep the login state so the user can retry. Code 102 resets only the
		// messenger side, while every other code, unknown ones included (errorCode ""), resets
		// both sides.
		if (!errorCode.equals("0") && !errorCode.equals("0MSN")) {
		    if (errorCode.equals("102")) {
			updateLoginState(true);
		    } else {
			refreshLoginStateOff();
		    }
		}
		showAlert("Error", text);
	    } else if(eventCode == EventCodes.STATUS_INFO) {
		// Closes the main session without an alert, and only if it is connected.
		if (session.link.connected) {
		    closeSession(false);
		}
	    } else if(eventCode == EventCodes.PING) {
	    } else if(eventCode == EventCodes.MESSENGER_READY) {
		// Queues the messenger login with the stored mobile credentials and a fixed status;
		// currentList is switched only if the call returns true.
		mimContactList.updateCommands();
		boolean success = session.link.loginMessenger(
		      session.selfMobile.address, session.mobilePassword,
		      "NLN");
		if (success) {
		    currentList = messengerContactList;
                    System.out.println("Comando login to MSN añadido en la cola de salida con exito");
		}
	    } else if(eventCode == EventCodes.MIM_READY) {
		// Shows the messenger list in its connecting state once the MiM side reports ready.
		mimContactList.updateCommands();
		messengerContactList.updateCommands();
		messengerContactList.showConnecting();
		display.setCurrent(messengerContactList);
		currentList = messengerContactList;
	    } else if(eventCode == EventCodes.DEBUG) {
	    }
	}
    }


    // One reader at a time: running is set when a reader starts and cleared only with the queue empty.
    private synchronized boolean hasEvents() {
	return running = messageQueue.hasItems();
    }


    /**
     * Called after events are queued. Because this method and hasEvents lock the same object, an
     * event queued while a worker is finishing is either seen by that worker's next check or, once
     * running is false, starts a new worker.
     */
    public synchronized final void processEvents() {
	if (!running) {
	    running = true;
	    new Thread(this).start();
	}
    }


    public final void setMessageQueue(RingQueue messageQueue) {
	this.messageQueue = messageQueue;
    }


    /**
     * The single listener for all screens, and the order of the checks matters: command identity
     * is tested first, then the screen. For example, Back on the chat window is handled by the
     * chatWindow branch, and Back on a ContactForm by that branch, so neither reaches the generic
     * backCommand branch further down.
     */
    public final void commandAction(Command c, Displayable screen) {
	if ((c == chatCommand) || (c == List.SELECT_COMMAND)) {
	    // The contact always comes from the messenger list's selection, whichever screen sent the
	    // command.
	    Contact contact = messengerContactList.getContact(messengerContactList.getSelectedIndex());
	    if (contact != null) {
		// An offline or blocked contact cannot be chatted with; a list selection opens its info
		// instead, while chatCommand does nothing.
		if ((!contact.isOnline()) || (contact.status.equals("BLKN"))
    	                		  || (contact.status.equals("BLKF"))) {
		    if (c == List.SELECT_COMMAND) {
			new ContactForm("Contact Info", contact, this);
		    }
		} else {
		    if (contact.chat == null) {
			contact.createChat();
		    }
		    if (chatWindow == null) {
			chatWindow = new ChatForm(this, "Chat ", contact);
		    } else {
			chatWindow.showContact(contact);
		    }
		    display.setCurrent(chatWindow);
		}
	    }
	} else if (c == switchToMessengerCommand) {
	    display.setCurrent(messengerContactList);
	    currentList = messengerContactList;
	} else if (c == switchToMimCommand) {
	    display.setCurrent(mimContactList);
	    currentList = mimContactList;
	} else if (c == loginMessengerCommand) {
	    reloadSettings();
	    // Settings open when no messenger address is stored or when it is only the bare domain
	    // suffix, the same text showAddContactForm pre-fills.
	    if (session.selfMobile.address == null || session.selfMobile.address.equals("@hotmail.com")) {
		Displayable previousScreen = display.getCurrent();
		new SettingsScreen(null, display, previousScreen);
	    } else {
		messengerContactList.showConnecting();
		session.link.loginMessenger(
		      session.selfMobile.address, session.mobilePassword,
		      "NLN");
		display.setCurrent(messengerContactList);
		currentList = messengerContactList;
	    }
	} else if (c == logoutMessengerCommand) {
	    returnToHome();
	} else if (screen == chatWindow) {
	    Contact contact = chatWindow.contact;
	    if (c == sendCommand) {
		String message = chatWindow.inputField.getString();
		// The message goes out first and the input is cleared. A local copy is then queued with a
		// fresh id and a sender chosen by altStatus, and it is shown only if enqueue returns true.
		session.link.sendMessage(contact.address,
					    message, contact.altStatus);
		chatWindow.inputField.setString("");
		int ident = RingBuffer.takeNextId();
		if (contact.chat != null) {
		    if (contact.chat.enqueue((contact.altStatus ? session.selfMobile
		        : session.self), message, ident)) {
                         chatWindow.showMessage(contact, ident, true);
		    }
		}
	    } else if (c == backCommand) {
		// Clears the chat's dirty flag and refreshes the contact's list entry before going back to
		// the messenger list.
		contact = chatWindow.contact;
		if (contact.chat != null) {
		    contact.chat.dirty = false;
		    if (contact.altStatus) {
			messengerContactList.updateContact(contact);
		    }
		}
		currentList = messengerContactList;
		display.setCurrent(currentList);
	    } else if (c == emoticonCommand) {
		// previousScreen tells the picker which ChatForm receives the code and where to return.
		new EmoticonPicker(
			emoticonImages, emoticonCodes, this).previousScreen = chatWindow;
	    }
	} else if (c == myInfoCommand) {
	    // Shows selfMobile when invoked from the messenger list, which includes ContactMenu since
	    // it passes its list as the screen, and self otherwise.
	    new ContactForm("Contact Info", (screen == messengerContactList ?
		session.selfMobile : session.self), this);
	} else if (c == contactInfoCommand) {
	    // Works only for the messenger list; from any other screen contact stays null and nothing
	    // happens.
	    Contact contact = null;
	    if (screen == messengerContactList) {
		contact = messengerContactList.getContact(messengerContactList.getSelectedIndex());
	    }
	    if (contact != null) {
		new ContactForm("Contact Info", contact, this);
	    }
	} else if (c == addContactCommand) {
	    // The cast requires a ContactListScreen; ContactMenu passes its list, so this also works
	    // from the menu.
	    showAddContactForm((ContactListScreen)screen);
	} else if (c == manageContactsCommand) {
	    new ContactMenu("Manage Contacts",
		      (ContactListScreen)screen, this);
	} else if (c == sortContactsCommand) {
	    // Fetches the contacts of the list's kind again from the session and rebuilds the list;
	    // lists of 0 or 1 entries are left alone.
	    ContactListScreen list = (ContactListScreen)screen;
	    if (list.size() > 1) {
		  Contact[] contacts = session.contacts.getContacts(list.messenger);
		  list.clear();
		  list.setContacts(contacts);
	    }
	} else if (screen instanceof ContactForm) {
	    ContactForm contactForm = (ContactForm)screen;
	    Contact contact = contactForm.contact;
	    if (c == backCommand || c == cancelCommand) {
		currentList = messengerContactList;
		display.setCurrent(currentList);
	    } else if (c == blockContactCommand) {
		session.link.blockContact(contact.address, contact.altStatus);
		currentList = messengerContactList;
		display.setCurrent(currentList);
	    } else if (c == unblockContactCommand) {
		session.link.grantPermission(contact.address, contact.altStatus);
		currentList = messengerContactList;
		display.setCurrent(currentList);
	    } else if (c == deleteContactCommand) {
		// The title "Delete Contact" is how the generic Form branch at the end recognizes the
		// answer, and the contact waits in pendingDeleteContact until then.
		Form deleteScreen = new Form("Delete Contact");
		StringBuffer buf = new StringBuffer("Do you want to delete ");
		buf.append(contact.nickname).append(" (");
		buf.append(contact.address).append(")");
		buf.append(" from your contacts list?");
		deleteScreen.append(buf.toString());
		pendingDeleteContact = contact;
		deleteScreen.addCommand(acceptCommand);
		deleteScreen.addCommand(cancelCommand);
		display.setCurrent(deleteScreen);
		deleteScreen.setCommandListener(this);
	    } else if (c == acceptCommand) {
		contactForm.saveChanges();
		currentList = messengerContactList;
		display.setCurrent(currentList);
	    }
	} else if (screen == addContactForm) {
	    // Adding your own address is refused for the matching account: on the messenger list,
	    // typing selfMobile.address sends nothing. After any command on this form its references
	    // are dropped.
	    if (c == acceptCommand) {
		String address = addContactField.getString();
		boolean messenger = addContactTarget.messenger;
		boolean notSelf = false;
		if (messenger && (!address.equals(session.selfMobile.address))) {
		    notSelf = true;
		} else if ((!messenger) && (!address.equals(session.self.address))) {
		    notSelf = true;
		}
		if (notSelf) {
		    session.link.addContact(address, messenger);
		}
		display.setCurrent(addContactTarget);
	    } else if (c == cancelCommand) {
		display.setCurrent(addContactTarget);
	    }
	    addContactForm = null;
	    addContactField = null;
	    addContactTarget = null;
	} else if (screen == incomingContactForm) {
	    // Accept grants permission and then adds the contact back, while Cancel blocks it; the
	    // request state is cleared after either.
	    if (c == acceptCommand) {
		session.link.grantPermission(incomingContactId, incomingIsMessenger);
		session.link.addContact(incomingContactId, incomingIsMessenger);
		display.setCurrent(returnScreen);
	    } else if (c == cancelCommand) {
		session.link.blockContact(incomingContactId, incomingIsMessenger);
		display.setCurrent(returnScreen);
	    }
	    incomingContactForm = null;
	    returnScreen = null;
	    incomingContactId = null;
	} else if (c == alertOkCommand) {
	    // Alerts from ALERT events and from closeSession are titled "Alert"; any other title here
	    // is the "Error" form, which is handled by errorCode.
	    if (((Form)screen).getTitle().equals("Alert")) {
		 // Code 200 ends the session and goes home; codes 201 to 204 return to the current list.
		 if (alertCode.equals("200")) {
		    alertCode = "";
		    updateSession();
		    display.setCurrent(homeScreen);
		 } else if (alertCode.equals("201")) {
		    alertCode = "";
		    display.setCurrent(currentList);
		 } else if (alertCode.equals("202")) {
		    alertCode = "";
		    display.setCurrent(currentList);
		 } else if (alertCode.equals("203")) {
		    alertCode = "";
		    display.setCurrent(currentList);
                 } else if (alertCode.equals("204")) {
                    alertCode = "";
                    display.setCurrent(currentList);
                 } else {
		    // Any other alert code ends on returnScreen, the screen captured when the alert was
		    // shown.
		    if (alertCode.equals("BADOUT")) {
			alertCode = "";
		    } else {
			display.setCurrent(homeScreen);
		    }
		    display.setCurrent(returnScreen);
		    returnScreen = null;
		 }
	    } else {
		 // After a login failure the session is closed silently and settings reopen so credentials
		 // can be entered again; code 102 also closes the session before going home.
		 if (errorCode.equals("0") || errorCode.equals("0MSN")) {
		    errorCode = "";
		    closeSession(false);
		    new SettingsScreen(null, display,
					(session.link.loggedIn ?
				    (Displayable)messengerContactList :
				    (Displayable)homeScreen));
		 } else {
		    if (errorCode.equals("102")) {
			closeSession(false);
			display.setCurrent(homeScreen);
    		    } else {
			display.setCurrent(homeScreen);
		    }
		 }
	    }
	} else if (screen instanceof EmoticonPicker) {
	    // Accept appends the chosen emoticon code to the chat input; any command returns to the
	    // picker's previousScreen.
	    EmoticonPicker picker = (EmoticonPicker)screen;
	    if (c == acceptCommand) {
		ChatForm target = (ChatForm)picker.previousScreen;
		target.appendInput(picker.getSelectedLabel());
	    }
	    display.setCurrent(picker.previousScreen);
	} else if (c == backCommand) {
	    if (screen == mimContactList || screen == messengerContactList) {
		display.setCurrent(homeScreen);
	    }
	} else if (screen instanceof Form) {
	    Form form = (Form)screen;
	    // Only the delete confirmation is handled here; after either answer the placeholder is
	    // restored so that a later Accept cannot reuse the contact.
	    if (form.getTitle().equals("Delete Contact")) {
		Contact contact = pendingDeleteContact;
		if (c == acceptCommand) {
		    if (contact.address != null) {
			session.link.removeContact(contact.address, contact.altStatus);
		    }
		}
		currentList = messengerContactList;
		display.setCurrent(currentList);
	    	pendingDeleteContact = new Contact(null, null, null, false);
	    }
	}
    }


    /**
     * Returns null on IOException, so icons and emoticons may be null and their callers must allow
     * for it.
     */
    private static Image loadImage(String path) {
	try {
	    return Image.createImage(path);
	} catch (IOException ex) {
	    return null;
	}
    }


    /**
     * Maps a presence status to a position in statusIconPaths. The first match wins, so
     * statusNames is checked before statusNamesAlt, and an unmatched status gives 0. For example,
     * statusNamesAlt[2] gives 10, the last icon. presenceStatus must be non-null, since equals is
     * called on it.
     */
    private static int statusIndex(String presenceStatus) {
	int index = 0;
	if (presenceStatus.equals(MessengerSession.statusNames[0])) {
		index = 0;
	} else if (presenceStatus.equals(MessengerSession.statusNames[1])) {
		index = 5;
	} else if (presenceStatus.equals(MessengerSession.statusNames[2])) {
		index = 3;
	} else if (presenceStatus.equals(MessengerSession.statusNames[3])) {
		index = 4;
	} else if (presenceStatus.equals(MessengerSession.statusNames[4])) {
		index = 2;
	} else if (presenceStatus.equals(MessengerSession.statusNames[5])) {
		index = 9;
	} else if (presenceStatus.equals(MessengerSession.statusNames[6])) {
		index = 1;
	} else if (presenceStatus.equals(MessengerSession.statusNamesAlt[1])) {
		index = 5;
	} else if (presenceStatus.equals(MessengerSession.statusNamesAlt[2])) {
		index = 10;
	} else if (presenceStatus.equals(MessengerSession.statusNamesAlt[3])) {
		index = 4;
	} else if (presenceStatus.equals(MessengerSession.statusNamesAlt[4])) {
		index = 6;
	} else if (presenceStatus.equals(MessengerSession.statusNamesAlt[5])) {
		index = 9;
	} else if (presenceStatus.equals("BLKN")) {
		index = 7;
	} else if (presenceStatus.equals("BLKF")) {
		index = 8;
	}
	return index;
    }


    /**
     * statusIndex can return up to 10, so PresenceData.statusNames needs at least 11 entries.
     */
    public static String statusName(String presenceStatus) {
	return PresenceData.statusNames[statusIndex(presenceStatus)];
    }


    /**
     * Reads the static array, which is set only once a ChatController has been constructed; the
     * entry may be null.
     */
    public static Image statusIcon(String presenceStatus) {
	int index = statusIndex(presenceStatus);
	return statusIcons[index];
    }


    /**
     * The target list supplies the messenger flag for the add and is the screen to return to. The
     * field is pre-filled with a domain suffix and holds up to 50 characters.
     */
    private void showAddContactForm(ContactListScreen target) {
	addContactTarget = target;
	addContactForm = new Form("Add Contact");
	addContactForm.append(new StringItem("Add Contact:", ""));
	addContactField = new TextField("", "@hotmail.com", 50, TextField.ANY);
	addContactForm.append(addContactField);
	addContactForm.addCommand(acceptCommand);
	addContactForm.addCommand(cancelCommand);
	addContactForm.setCommandListener(this);
	display.setCurrent(addContactForm);
    }


    /**
     * Captures the current screen before replacing it, so if an alert is already showing,
     * returnScreen becomes that alert form.
     */
    private void showAlert(String title, String text) {
	Form alertForm = new Form(title);
        returnScreen = display.getCurrent();
	alertForm.append(text);
        alertForm.addCommand(alertOkCommand);
        alertForm.setCommandListener(this);
        display.setCurrent(alertForm);
    }


	/**
	 * Also overwrites returnScreen, and stores the id and account flag for commandAction to use
	 * when the user answers.
	 */
	private void showIncomingContactRequest(String contactId,
											boolean isMessenger) {
		returnScreen = display.getCurrent();
		incomingContactForm = new Form("Add Contact");
		incomingContactForm.append(new StringItem("",
				"A new contact wants to be added to your contacts list.:"));
        incomingContactForm.append(new StringItem(contactId, "\n Do you want to add him/she?"));
        incomingContactForm.addCommand(acceptCommand);
        incomingContactForm.addCommand(cancelCommand);
        incomingContactForm.setCommandListener(this);
        incomingContactId = contactId;
        incomingIsMessenger = isMessenger;
        display.setCurrent(incomingContactForm);
	}


}
