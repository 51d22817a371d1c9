/*
 * Draws the main menu as a grid of icons under two logos, moves a highlight through it by key or
 * touch, and opens the screen tied to the chosen entry. Position i ties together the icon
 * iconNames[i], the caption menuLabels[i] and case i of activate. selected counts from
 * firstVisible, and absoluteIndex adds the two back together. paint redraws the whole grid only
 * after a scroll or when the canvas is shown again; otherwise it repaints just the highlight and
 * the caption. The Display given to the constructor is kept in a static field that other screens
 * read through getDisplay.
 */
package unnamed;

import Main.MiM;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

public final class AppContext extends Canvas implements CommandListener {

    /**
     * Pixel shift that centres the grid horizontally and places it below the logo; recomputed on
     * every paint.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    private Image[] thumbnails;
    private int imageCount;

    /**
     * Index of the icon in the top-left cell; keyPressed changes it only in steps of columns, so
     * the grid scrolls by whole rows.
     */
    private int firstVisible;
    /**
     * firstVisible as of the last full grid redraw; paint redraws every cell when the two differ.
     * It is -1 before the first paint.
     */
    private int lastFirstVisible;
    /**
     * Highlighted cell, counted from firstVisible rather than from the start of iconNames.
     */
    private int selected;
    /**
     * Cell whose highlight frame the next paint must erase; -1 means none.
     */
    private int lastSelected;
    private int cellWidth;
    private int cellHeight;
    private int rows;
    private int columns;

    private Command okCommand, cancelCommand, exitCommand, selectCommand, backCommand;
    /**
     * Number of cells that held an icon in the last full redraw; it bounds key navigation and the
     * touch hit test.
     */
    private int visibleCount;
    /**
     * Static so that other screens can reach the Display through getDisplay; it is set by the
     * constructor.
     */
    private static Display display;
    private boolean repaintAll = true;
    /**
     * Icon files under /res, in menu order: entry i is drawn in the cell for absolute index i.
     */
    public static final String[] iconNames = new String[]{
        "i01.png",
        "i03.png",
        "i02.png",
        "i07.png",
        "i05.png",
        "i06.png",
        "i08.png",
        "i04.png",
        "i09.png"};
    public static String[] menuLabels = new String[]{"Log in", "Log out", "Contacts", "Settings",
        "Contents", "WMail",
        "Upgrade",
        "About", "Exit"};
    public static String baseUrl = "http://content.example:8080/galeria/uk/Galeria/";
    public static final String[] logoNames = new String[]{"superior1.png", "mim.png"};
        
    public Image[] logos = null;
    public MiM midlet;
    /**
     * Top-left corners of the cells from the last full redraw; paint fills them and pointerPressed
     * reads them.
     */
    private int[] cellX;
    private int[] cellY;
    public ChatController controller;
    public static String currentUrl;
    public static String currentName;
    public static String currentPath;
    /**
     * Set from the chosen country's isDefault flag when a country is picked from the list.
     */
    public static boolean canDownload = true;
    public static String countryCode, languageCode, phoneNumber;

    public AppContext(Display display, MiM midlet) {
        AppContext.display = display;
        this.midlet = midlet;
        firstVisible = 0;
        selected = 0;
        columns = -1;
        rows = -1;
        lastFirstVisible = -1;
        lastSelected = -1;
        imageCount = iconNames.length;
        thumbnails = new Image[imageCount];
        logos = new Image[logoNames.length];
       

        try {

            for (int i = 0; i < imageCount; i++) {
                thumbnails[i] = Image.createImage("/res/" + iconNames[i]);
            }
            for (int i = 0; i < logoNames.length; i++) {
                logos[i] = Image.createImage("/res/" + logoNames[i]);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Every cell is sized from the first thumbnail, whatever the sizes of the others.
        cellWidth = thumbnails[0].getWidth();
        cellHeight = thumbnails[0].getHeight();

        okCommand = new Command("Ok", Command.OK, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 2);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        selectCommand = new Command("Select", Command.OK, 1);
        backCommand = new Command("Back", Command.BACK, 1);

        // Only Exit and Select go on the menu itself; the other commands are attached to the forms
        // and lists opened from here, which also report to commandAction.
        this.addCommand(exitCommand);
        this.addCommand(selectCommand);
        this.setCommandListener(this);

        System.gc();
    }

    private void activate() {
        Display d = AppContext.getDisplay();
        switch (absoluteIndex()) {
            case 0:  //*** Goto connection screen.   
                // An existing controller is reused: if its link is connected the contact list is
                // shown, otherwise it connects again.
                if (controller != null) {
                    if (controller.session.link.connected) {
                        controller.showMessengerList();
                    } else {
                        controller.connect();
                    }
                    return;
                } else {
                    // On first login the controller is created and given a session before connect
                    // is called.
                    controller = new ChatController(d,this);
                    controller.setSession(new MessengerSession(controller));
                    controller.connect();
                    return;
                }
            case 1:  //*** Goto disconnection screen.   
                if (controller != null) {
                    // Logging out calls updateSession and then drops the link, the session and the
                    // controller, so the next Log in takes the creation branch again.
                    controller.updateSession();
                    controller.session.link = null;
                    controller.session = null;                                             
                    controller=null; 
                } 
                return;
            case 2: //*** Goto contacts screen
                // Contacts does nothing unless a controller exists and its link is connected.
                if (controller != null && controller.session.link.connected) {
                    controller.showMessengerList();
                }                
                return;            
            case 3:  //*** Goto settings screen.   
                new SettingsScreen(this, d,this);                
                return;
            case 4:  // Choose the content country
                showCountries();                
                return;            
            case 5:
                new MessageScreen("WMail", baseUrl, "conf/txt/wmail_", true);                                                        
                return;
            case 6:
                AccountSettings settings = AccountSettings.getInstance();
                // The Upgrade text is fetched for the country saved in AccountSettings, whose
                // countryIndex indexes PresenceData.countryCodes.
                String url = "http://content.example:8080/galeria/" + PresenceData.countryCodes[settings.countryIndex] + "/Galeria/";
                new MessageScreen("Upgrade", url, "conf/txt/upgrade_", true);                                                        
                return;              
            case 7:
                Form form = new Form("About");
                String msg = "MiM Messenger.\nExample Wireless Labs " + "Instant Messenger\n"+
                        "Version: " + "1.3lite";
                form.append(msg);
                form.append("\nInstant Messenger for Wireless Devices.\n" +
                        "More Information: http://www.info.example");
                form.addCommand(backCommand);
                d.setCurrent(form);                
                form.setCommandListener(this);
                return;               
            case 8:
                //*** Close the application.   
                commandAction(exitCommand, this);
                return;
        }        
    }

    private void showCountries() {
        String[] info = PresenceData.countryNames;       
        // Implicit list: picking an item fires List.SELECT_COMMAND, and the added Select command
        // is redirected to the same branch.
        List list = new List("Country", List.IMPLICIT, info, null);
        list.addCommand(backCommand);
        list.addCommand(selectCommand);                           
        list.setCommandListener(this);
        display.setCurrent(list);
    } 

    public static Display getDisplay() {
        return display;
    }

    public final void showMenu() {        
        display.setCurrent(this);
    }
      
    public final void paint(Graphics g) {       
        int canvasWidth = this.getWidth();
        int canvasHeight = this.getHeight();
        int logoHeight = logos[0].getHeight();
        int logoWidth = logos[0].getWidth();        
        
        // Each cell takes cellWidth + 12 pixels across and cellHeight + 8 down. For example, a
        // 176-pixel-wide canvas with 32-pixel icons gives 176 / 49 = 3 columns and offsetX = (176
        // - 3 * 44) / 2 = 22.
        rows = (canvasHeight - (logoHeight + 4)) / (cellHeight + 4 + 4);         
        columns = (canvasWidth / (cellWidth + 6 + 6 + 5));      
        offsetX = (canvasWidth - ((cellWidth + 6 + 6) * columns)) / 2;
        offsetY = ((canvasHeight - logoHeight - 5 - ((cellHeight + 4 + 4) * rows)) / 2) + logoHeight;        
        int col = g.getColor();
        // Otherwise the icons already on screen are kept, and only the frames and the caption
        // below are painted.
        if (repaintAll || lastFirstVisible != firstVisible) {            
            g.setColor(0xfefefe);
            g.fillRect(0, 0, canvasWidth, canvasHeight);                      
            g.drawImage(logos[0], 1, 1, Graphics.TOP | Graphics.LEFT);
            g.drawImage(logos[1], canvasWidth - logos[1].getWidth() - 1, 1, Graphics.TOP | Graphics.LEFT);            
            
            cellX = new int[rows * columns];
            cellY = new int[rows * columns];
            g.setColor(col);
            int idx = 0;
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    // Drawing stops once the window passes the last icon, leaving the later cells
                    // blank.
                    if (firstVisible + idx >= imageCount) {                        
                        visibleCount = (idx - 1);
                        break;
                    }
                    cellX[idx] = j * (cellWidth + 6 + 6) + 6 + offsetX;
                    cellY[idx] = i * (cellHeight + 4 + 4) + 4 + offsetY + 6;
                    g.drawImage(thumbnails[firstVisible + idx++],
                            j * (cellWidth + 6 + 6) + 6 + offsetX,                            
                            i * (cellHeight + 4 + 4) + 4 + offsetY + 6,
                            Graphics.TOP | Graphics.LEFT);                       
                }
                // This runs after every row, including rows cut short, so after the loop
                // visibleCount equals the number of icons drawn.
                visibleCount = idx;
            }
            lastFirstVisible = firstVisible;            
        }

        // Erases the old highlight by drawing its frame in the background colour, then records
        // that it is gone.
        if (lastSelected != selected && lastSelected != -1) {
            g.setColor(0xfefefe);
            g.drawRect(lastSelected % columns * (cellWidth + 6 + 6) + 6 + offsetX - 3 - 1,
                    lastSelected / columns * (cellHeight + 4 + 4) + 4 + offsetY - 2 + 5,
                    cellWidth + 6,
                    cellHeight + 4 + 1);
            lastSelected = selected;
        }
        g.setColor(0xfefefe);
        // Clears the caption strip below the right logo and beside the left one before the new
        // caption is drawn.
        g.fillRect(logoWidth + 10, logos[1].getHeight() + 1, canvasWidth - logoWidth - 2,
                logoHeight - logos[1].getHeight());
        g.setColor(0x31639c);
        // selected % columns gives the column and selected / columns the row, at the same pitch as
        // the icons.
        g.drawRect(selected % columns * (cellWidth + 6 + 6) + 6 + offsetX - 3 - 1,
                selected / columns * (cellHeight + 4 + 4) + 4 + offsetY - 2 + 5,
                cellWidth + 6,
                cellHeight + 4 + 1);      
        
        // Uses the absolute index so that the caption matches the icon under the frame after
        // scrolling.
        String label = menuLabels[(this.absoluteIndex())];
        int textColor = 0x7f7f7f;
        g.setColor(textColor);        
        g.drawString(label, logoWidth + 15, logos[1].getHeight() + 3, Graphics.TOP | Graphics.LEFT);         
    }
    
    private void showAlert() {
        String msg = "You must close the current session/s before you exit.";        
        StringItem[] content = new StringItem[]{new StringItem("Alert", msg)};        
        Form form = new Form("Alert", content);       
        form.addCommand(okCommand);        
        form.setCommandListener(this);
        display.setCurrent(form);
    }
   
    /**
     * One listener serves the menu and every form and list opened from it. Commands are told apart
     * by identity, and Ok, Cancel and Back all return to the menu.
     */
    public final void commandAction(Command c, Displayable d) {        
        if (c == exitCommand) {
            // Quitting is refused while the link reports either logged in or connected.
            if (controller != null &&
                    (controller.session.link.loggedIn || controller.session.link.connected)) {
                showAlert();
            } else {
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
            }
        } else if (c == selectCommand) {
            if (d instanceof List) {
                this.commandAction(List.SELECT_COMMAND, d);
            } else {
                this.activate();
            }
        } else if (c == okCommand) {            
            this.showMenu();
        } else if (c == cancelCommand) {           
             this.showMenu();
        } else if (c == backCommand) {           
             this.showMenu();
        } else if (c == List.SELECT_COMMAND) {//content         
            // The selected index is used in three parallel PresenceData arrays (country code,
            // language code and default flag), so they must share length and order.
            String url = "http://content.example:8080/galeria/" +
                    PresenceData.countryCodes[((List) d).getSelectedIndex()] + "/Galeria/";
            String language = PresenceData.languageCodes[((List) d).getSelectedIndex()];            
            
            //check default          
            if (PresenceData.isDefault[((List) d).getSelectedIndex()]) {                
                canDownload = true;
            } else {
                canDownload = false;                
            }           
            new ServerListScreen(url, "/res/", language);
        }
    }
    
    /**
     * Hit test against the cell rectangles of the last full paint; the edges are excluded. idx is
     * relative to firstVisible, like selected; only the cells that hold an icon are tested.
     */
    public final void pointerPressed(int x, int y) {   
	 int idx = 0;
        for (;idx <  visibleCount; idx++) {               
           if(x > cellX[idx] && x < cellX[idx] + cellWidth &&
              y > cellY[idx] && y < cellY[idx] + cellHeight) { 
                   this.lastSelected = this.selected;
                   this.selected = idx;                   
                   this.repaint();
                   this.activate();
                   return;
           }                      
        }   
    }

    public final void keyPressed(int keyCode) {
        int oldSelected = selected;
        int oldFirstVisible = firstVisible;
        switch (getGameAction(keyCode)) {
            case DOWN:
                // Scrolling down keeps selected, so the absolute index still grows by columns. It
                // happens only if icons lie beyond the window and the target index exists.
                if (selected + columns < visibleCount) {
                    selected += columns;
                    repaint();
                } else if (firstVisible + visibleCount < imageCount &&
                        firstVisible + selected + columns < imageCount) {
                    firstVisible += columns;
                    repaintAll = false;
                    repaint();
                }
                break;
            case LEFT:
                // At the first visible cell, LEFT scrolls back a row and moves to its last cell,
                // so the absolute index drops by one: with 3 columns, firstVisible 3 and selected
                // 0 become 0 and 2.
                if (selected > 0) {
                    selected--;
                    repaint();
                } else if (firstVisible - columns >= 0) {
                    firstVisible -= columns;
                    selected += columns - 1;
                    repaintAll = false;
                    repaint();
                }
                break;
            case RIGHT:
                // At the last visible cell, RIGHT scrolls forward a row and steps back by columns
                // - 1, so the absolute index grows by one: with 3 columns, firstVisible 0 and
                // selected 5 become 3 and 3.
                if (selected < visibleCount - 1) {
                    selected++;
                    repaint();
                } else if (firstVisible + visibleCount < imageCount) {
                    firstVisible += columns;
                    selected -= columns - 1;
                    repaintAll = false;
                    repaint();
                }
                break;
            case UP:
                if (selected - columns >= 0) {
                    selected -= columns;
                    repaint();
                } else if (firstVisible - columns >= 0) {
                    firstVisible -= columns;
                    repaintAll = false;
                    repaint();
                }
                break;
            case FIRE:
                activate();
                break;
        }
        // These are set after repaint is requested; paint runs later and uses them to erase the
        // old frame and to redraw the grid after a scroll.
        if (oldSelected != selected) {
            lastSelected = oldSelected;
        }
        if (oldFirstVisible != firstVisible) {
            lastFirstVisible = oldFirstVisible;
        }
    }

    private int absoluteIndex() {
        return firstVisible + selected;
    }

    /**
     * Forces a full redraw whenever the menu returns to the screen, since another screen has drawn
     * over it.
     */
    public final void showNotify() {
        repaintAll = true;
    }

    
}
