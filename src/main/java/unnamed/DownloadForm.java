/*
 * Shows a DisplayItem in a form titled by its id. The constructor records the previous screen and
 * then builds the image, text and commands on a new thread while a ConnectionWatcher is displayed,
 * stopping it when done. Download, offered only when AppContext.canDownload is set, opens an
 * InfoForm naming the caption, recipient and id; Back returns to the previous screen and releases
 * the item.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class DownloadForm extends javax.microedition.lcdui.Form
    implements CommandListener, java.lang.Runnable {

    private Displayable previousScreen;
    private DisplayItem fileInfo;
    private String recipient;
    private ConnectionWatcher loadingAlert;
    private Command downloadCommand;
    private Command backCommand;

    public DownloadForm(DisplayItem fileInfo, String recipient) {
        super(fileInfo.id);
        this.fileInfo = fileInfo;
        this.recipient = recipient;
        // Captured before anything else is shown, so Back returns to the screen that opened this
        // form.
        this.previousScreen = AppContext.getDisplay().getCurrent();
        new Thread(this).start();
    }

    public final void run() {
        loadingAlert = new ConnectionWatcher(this);
        backCommand = new Command("Back", Command.BACK, 1);
        downloadCommand = new Command("Download", Command.ITEM, 1);
        if (AppContext.canDownload) {
            addCommand(downloadCommand);
        }
        addCommand(backCommand);
        setCommandListener(this);

        if (fileInfo.getImage() != null) {
            append(fileInfo.getImage());
        }
        if (fileInfo.subtitle != null) {
            append(new StringBuffer(fileInfo.subtitle).append(
                "\nTo DOWNLOAD, press Options/Download").toString());
        } else {
            append("\nTo DOWNLOAD, press Options/Download");
        }

        // Stops the loading indicator only after the form content is built.
        if (loadingAlert != null) {
            loadingAlert.stop();
            loadingAlert = null;
        }
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == backCommand) {
            AppContext.getDisplay().setCurrent(previousScreen);
            // Frees the item's image and drops the references before requesting garbage
            // collection, to release memory on the device.
            fileInfo.clearImage();
            fileInfo = null;
            recipient = null;
            previousScreen = null;
            System.gc();
        } else if (cmd == downloadCommand) {
            String lin =
                new StringBuffer("Send\n").append(fileInfo.caption).append(
                    "\nto ").append(recipient).append(
                    " for Download ").append(fileInfo.id).toString();
            new InfoForm("Download", lin);
        }
    }

}
