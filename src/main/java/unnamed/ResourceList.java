/*
 * Loads a catalogue on its own thread and lists it. Unless the target is "0000", run fetches
 * conf/txt/<title>_<language>.txt from baseUrl, reads DisplayItem records until one is null, and
 * appends one row per record, so row i is entries element i. A ConnectionWatcher is created before
 * the request and stopped at the end. Back releases the loaded data, Details opens a DownloadForm
 * for the selected entry, and Download shows the text message to send in an InfoForm.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class ResourceList extends List implements CommandListener, Runnable {

	private String baseUrl;
	private Displayable previousScreen;
	private String target;
	private Image icon;
	private Vector entries = null;
	private boolean hasDetails = false;
	private ConnectionWatcher loader;
	private Command backCommand;
	private Command downloadCommand;
	private Command detailsCommand;
	private boolean freeOnly = false;
	private String language;

	public ResourceList(String baseUrl, String resourceName, String smscTarget, Image icon) {
		super(resourceName, List.IMPLICIT);
		this.target = smscTarget;
		// A "0000" target shows only a MessageScreen and never this list; the language falls back
		// to "en".
		if (this.target.equals("0000"))
			this.freeOnly = true;
		this.baseUrl = baseUrl;
		this.icon = icon;

		this.language = ServerListScreen.language != null ? ServerListScreen.language : "en";
		this.backCommand = new Command("Back", Command.BACK, 1);
		this.downloadCommand = new Command("Download", Command.ITEM, 1);
		this.detailsCommand = new Command("Details", Command.ITEM, 1);
		// Captured here, before run makes this list current, so Back returns to the screen that
		// opened it.
		this.previousScreen = AppContext.getDisplay().getCurrent();
		new Thread(this).start();
	}

	public final void run() {
		HttpConnection connection = null;
		DataInputStream dataInput = null;
		this.addCommand(this.backCommand);
		this.setCommandListener(this);
		try {
			if (this.freeOnly) {
				MessageScreen ms =
					new MessageScreen(this.getTitle(), baseUrl, "conf/txt/smsCost_", true);
				ms.previous = this.previousScreen;
			} else {
				System.out.println(baseUrl + "conf/txt/" + this.getTitle() + "_" + this.language + ".txt");
				if (AppContext.canDownload) {
					this.addCommand(this.downloadCommand);
				}

				AppContext.getDisplay().setCurrent(this);
				this.loader = new ConnectionWatcher(this);
				connection =
					(HttpConnection) Connector.open(
						baseUrl + "conf/txt/" + this.getTitle() + "_" + this.language + ".txt",
						Connector.READ);
				// Asks the server to close the connection after its reply.
				connection.setRequestProperty("Connection", "close");
				dataInput = connection.openDataInputStream();
				this.entries = new Vector(20, 5);
				DisplayItem item;
				// Each record's sources are resolved under baseUrl + "resources/" + title + "/".
				String srcPrefix = baseUrl + "resources/" + this.getTitle() + "/";
				while ((item = DisplayItem.read(dataInput, srcPrefix)) != null) {
					this.entries.addElement(item);
					// The Details command is added once, on the first record that has content.
					if (item.hasContent() && !this.hasDetails) {
						this.addCommand(this.detailsCommand);
						this.hasDetails = true;
					}
					this.append(item.id, this.icon);
				}
			}
		} catch (IOException ioex) {
			// Rows already read stay, and the error row follows them. The other caught exceptions
			// end the load quietly with whatever was read.
			this.append("ERROR:  Not found.", null);
		} catch (ArrayIndexOutOfBoundsException aioobx) {
		} catch (NullPointerException npex) {
		} catch (IllegalArgumentException iaex) {
		}
		// Closing runs after both a successful and a failed load.
		try {
			if (dataInput != null) {
				dataInput.close();
			}
			if (connection != null) {
				connection.close();
			}
		} catch (IOException ioex) {
		}
		if (this.loader != null) {
			this.loader.stop();
			this.loader = null;
		}
	}

	public final void commandAction(Command cmd, Displayable list) {
		DisplayItem item;
		int index;
		if (cmd == this.backCommand) {
			AppContext.getDisplay().setCurrent(this.previousScreen);
			// Clears each entry's image and drops the references, so the memory can be reclaimed.
			this.baseUrl = null;
			this.previousScreen = null;
			this.target = null;
			this.icon = null;
			if (this.entries != null) {
				for (int i = 0; i < this.entries.size(); i++) {
					((DisplayItem) this.entries.elementAt(i)).clearImage();
				}
				this.entries.removeAllElements();
			}
			this.entries = null;
			this.loader = null;
			this.previousScreen = null;
			System.gc();
		} else if (cmd == this.detailsCommand || (this.hasDetails && cmd == List.SELECT_COMMAND)) {
			// The error row after the entries, if any, opens nothing.
			if (this.entries != null && this.getSelectedIndex() < this.entries.size()) {
				index = this.getSelectedIndex();
				new DownloadForm((DisplayItem) this.entries.elementAt(index), this.target);
			}
		} else if (cmd == this.downloadCommand && this.entries != null
				&& this.getSelectedIndex() < this.entries.size()) {
			// Only a loaded entry downloads: the command is added before the load, which may fail.
			index = this.getSelectedIndex();
			item = (DisplayItem) this.entries.elementAt(index);
			// Example: caption "Ring", target "1234" and id "R7" give "Send\nRing\nto 1234 for
			// Download R7".
			String sms =
				"Send\n" + item.caption + "\nto " + this.target + " for Download " + item.id;
			new InfoForm("Download", sms);
		}
	}
}
