/*
 * Lets the user pick an emoticon from a grid four images wide and shows the highlighted image's
 * label in the panel's bottom-right corner. Commands go to the owning ChatController as listener,
 * and FIRE calls its commandAction with acceptCommand, just as if Accept were pressed. The owner
 * can then read getSelectedLabel and return to previousScreen. The constructor records the current
 * screen before it puts the picker on the display.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EmoticonPicker extends Canvas {
    private Image[] images;
    private String[] labels;
    public Displayable previousScreen;
    private int canvasWidth, canvasHeight, cellSize, gridWidth, gridHeight;
    private int selectedIndex = 0;    
    private Font labelFont;
    private ChatController owner;
    
    public EmoticonPicker(Image[] images, String[] labels, ChatController owner) {
        this.images = images;
        this.labels = labels;
        // Every cell is sized from the first image's width, with a 4-pixel gap between cells.
        this.cellSize = this.images[0].getWidth();
        this.canvasWidth = this.getWidth();
        this.canvasHeight = this.getHeight();
        layout();
        this.addCommand(ChatController.acceptCommand);
        this.addCommand(ChatController.cancelCommand);
        this.setCommandListener(owner);
       
        this.previousScreen = owner.display.getCurrent();        
        owner.display.setCurrent(this);
        this.owner = owner;
       
    }

    /**
     * Picks the largest monospace font whose height fits within cellSize + 4, trying large and
     * then medium. Small is used when neither fits, whatever its height.
     */
    private void layout() {       
        this.gridWidth = (this.cellSize * 4) + 12;
        this.gridHeight = (this.cellSize * 4) + 12;
        labelFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        if (labelFont.getHeight() > this.cellSize + 4) {
            labelFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            if (labelFont.getHeight() > this.cellSize + 4) {
                labelFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            }
        }
    }

    public final void paint(Graphics g) {        
        // startX and startY centre the grid on the canvas. The cells begin 7 pixels left of and
        // above them, and the grey panel reaches 14 pixels out.
        int startX = (canvasWidth - this.gridWidth) / 2 + 7;
        int startY = (canvasHeight - this.gridHeight) / 2 + 7;
       
        g.setColor(0xcccccc);
        g.fillRoundRect(startX - 14, startY - 14, gridWidth + 14, gridHeight + 14, 14, 14);
        g.setColor(0x666666);
       
        g.drawRoundRect(startX - 14, startY - 14, gridWidth + 14, gridHeight + 14, 14, 14);
        g.drawRoundRect(startX - 14 - 1, startY - 14 - 1, gridWidth + 14 + 2,     
               gridHeight + 14 + 2, 24, 24);
        g.setColor(0x000000);
        g.setFont(this.labelFont);
        g.drawString(labels[selectedIndex], gridWidth + startX - 7,
                gridHeight + startY - 7 + 2,
                Graphics.BOTTOM | Graphics.RIGHT);
        // The selection frame sits one pixel outside the selected image on every side; the column
        // is index % 4 and the row is index / 4.
        g.drawRect(startX - 7 + (cellSize + 4) * (selectedIndex % 4) - 1, //-1 for border
                (startY - 7 + (cellSize + 4) * (selectedIndex / 4)) - 1, 
                cellSize + 2,                
                cellSize + 2);
       
        //emoticons            
        for (int i = 0; i < images.length; i++) {
            g.drawImage(images[i], startX - 7 + (cellSize + 4) * (i % 4),
                    startY - 7 + (cellSize + 4) * (i / 4), Graphics.TOP | Graphics.LEFT);   
        }      
    }

    public final String getSelectedLabel() {
        return labels[selectedIndex]; 
    }

    /**
     * LEFT and RIGHT step through the images in order, crossing row ends, while UP and DOWN jump
     * by four only when the target exists. With 10 images, DOWN from 5 goes to 9, but from 7 it
     * stays put because 11 is out of range.
     */
    public final void keyPressed(int keyCode) {      
        int game_key = this.getGameAction(keyCode);        
        switch (game_key) {
            case DOWN:
                if (selectedIndex + 4 < images.length) {
                    selectedIndex += 4;
                }
                break;
            case LEFT:
                if (selectedIndex != 0) {
                    selectedIndex--;
                }
                break;
            case RIGHT:               
                if (selectedIndex < images.length - 1) {
                    selectedIndex++;
                }
                break;
            case UP:
                if (selectedIndex - 4 >= 0) {
                    selectedIndex -= 4;
                }
                break;
            case FIRE:                
                this.owner.commandAction(ChatController.acceptCommand, this);
                break;
        }        
        // Repaints after every key, including FIRE and keys with no action.
        this.repaint();
    }
        
}
