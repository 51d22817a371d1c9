/*
 * Downloads a text resource in the background and shows it as a form with an optional image and a
 * caption. The address is baseUrl + fileName + language + ".txt", with language falling back to
 * "en"; for the WMail entry it ends in conf/txt/wmail_en.txt. The constructor remembers the screen
 * it replaces and starts run, which parses the file with DisplayItem.read and fills the form. run
 * then adds the commands that lead back or offer a download.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class MessageScreen extends Form implements CommandListener, Runnable {
    public boolean loading = true;
    public Displayable previous; 
    private DisplayItem content;
    private ConnectionWatcher loadingScreen;
    private String language, fileName, baseUrl;
    private boolean showLoading = true;
    private Command okCommand, downloadCommand, backCommand;
    
    
    public MessageScreen(String title, String baseUrl, String fileName, boolean showLoading) {
        super(title);       
        this.fileName = fileName;
        this.baseUrl = baseUrl;
        this.showLoading = showLoading;   
        
        this.language = ServerListScreen.language != null ? ServerListScreen.language : "en"; 
                         
        backCommand = new Command("Back", Command.BACK, 2);  
        downloadCommand = new Command("Download", Command.OK, 1);  
        okCommand = new Command("Ok", Command.OK, 1);  
        // Captured before this form is shown, so every command leads back to the screen that
        // opened it.
        previous = AppContext.getDisplay().getCurrent();
                
        // With showLoading the form is shown now and the progress screen covers it; otherwise
        // nothing changes on screen until run shows the finished form.
        if (showLoading) {
            AppContext.getDisplay().setCurrent(this);
        }
        new Thread(this).start();
    }

    public final void commandAction(Command c, Displayable d) {
        // Closes the form first, then opens a request that names the item's caption and the tag it
        // is sent to.
        if (c == downloadCommand) { 
            AppContext.getDisplay().setCurrent(previous);  
            String msg = "Send\n" + content.caption + "\nto " + content.tag + " for Download ";
            new InfoForm("Download", msg);         
        } else if (c == okCommand || c == backCommand) { 
            AppContext.getDisplay().setCurrent(previous);     
        }
    }
    
    public final void run() {      
        if (showLoading) {
            // The progress screen returns to this form once it is stopped.
            this.loadingScreen = new ConnectionWatcher(this);
        }
        HttpConnection http = null;
        DataInputStream in = null;
              
        try {        
            System.out.println("HTTP:    "+baseUrl+fileName+language+".txt");          
               
            http = (HttpConnection) Connector.open(baseUrl+fileName+language+".txt", Connector.READ);

            if (http != null) {
                http.setRequestProperty("Connection", "close");
                in = http.openDataInputStream();
                // Images named in the text are fetched from conf/images/ under the same base.
                this.content = DisplayItem.read(in, baseUrl + "conf/images/");                          
            }    
        } catch (IOException e) {            
            // A failed read leaves an error line and only the Back command, while a
            // SecurityException leaves the form empty.
            this.append("ERROR:  Not found.");       
        } catch (SecurityException e2) {            
        }
      
        try {
            if (in != null) {
                in.close();
            }
            if (http != null) {
                http.close();
            }
        } catch (IOException ex) { }
        
        // Back is added in every case. Download appears only when the item has both a tag and a
        // caption; otherwise Ok appears.
        this.addCommand(backCommand);     
        if (content != null) {
            if (content.getImage() != null) {
                this.append(content.getImage());
            }           
            this.append(content.subtitle);
            
            if ((content.tag != null) && (content.caption != null)) {
                this.addCommand(downloadCommand);
            } else {                
                this.addCommand(okCommand);               
            }
        }        
        this.setCommandListener(this); 
        if (showLoading) {
            if (loadingScreen != null) {   
                loadingScreen.stop();
                loadingScreen = null;
            }        
        } else {
            AppContext.getDisplay().setCurrent(this); 
        }
        // Cleared only after the form has been filled and its commands attached.
        loading = false;
    }
    
}
