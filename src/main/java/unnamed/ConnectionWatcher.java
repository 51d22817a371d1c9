/*
 * Shows an animated progress bar, with an optional centred message above it, while other work
 * runs, then returns to a given screen. The constructor puts the canvas on the display and starts
 * its own thread. run widens the filled part by one pixel every 250 ms until stop clears running,
 * and then the same thread makes the return screen current. The Stop command also calls stop.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ConnectionWatcher extends Canvas implements CommandListener, Runnable {
    private int progress;
    /**
     * The bar is centred vertically and keeps a 14-pixel margin on each side.
     */
    private int barX, barY, barWidth, barHeight;
    private volatile boolean running = true;
    private Command stopCommand;
    private String message;
    private Font messageFont;  
    private Displayable returnScreen;

    public ConnectionWatcher(Displayable returnScreen, String message) {
        int w = this.getWidth();
        int h = this.getHeight();
        barHeight = 16;
        barWidth = w - 28;
        barX = 14;
        barY = (h - barHeight) / 2;
        progress = 0;
        stopCommand = new Command("Stop", Command.EXIT, 1);
        this.addCommand(stopCommand);
        this.setCommandListener(this);
        this.returnScreen = returnScreen;

        if (message != null) {
            this.message = message;
            this.messageFont = Font.getFont(
                    Font.FACE_MONOSPACE,
                    Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        AppContext.getDisplay().setCurrent(this);
        new Thread(this).start();
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == stopCommand) {
            stop();
        }
    }

    public ConnectionWatcher(Displayable returnScreen) {
        this(returnScreen, null);
    }

    public ConnectionWatcher() {
        // With no arguments it returns to whatever screen was current before it appeared.
        this(AppContext.getDisplay().getCurrent());
    }

    public final void paint(Graphics g) {
        g.setColor(0xa5cef7);
        g.fillRect(barX, barY, barWidth, barHeight);
        g.setColor(0x000000);
        g.drawRect(barX, barY, barWidth, barHeight);
        g.setColor(0x31639c);
        if (message != null) {
            int w = this.getWidth();
            g.drawString(message,
                    (w - messageFont.stringWidth(message)) / 2,
                    barY - (messageFont.getHeight() + 5),
                    Graphics.TOP | Graphics.LEFT);
        }
        // The fill starts inside the border and is progress pixels wide.
        g.fillRect(barX + 1, barY + 1, progress, barHeight - 1);
    }

    public final void run() {
        while (running) {
            progress++;
            // Wraps to empty at the bar width: on a 176-pixel canvas barWidth is 148, so one sweep
            // takes 148 × 250 ms = 37 s.
            if (progress >= barWidth) {
                progress = 0;
            }
            repaint();
            try {
                Thread.sleep(250);
            } catch (InterruptedException ex) {
            }
        }
        AppContext.getDisplay().setCurrent(returnScreen);
    }

    /**
     * Clears the flag and waits one animation period so the loop can see it. The return screen is
     * set by the worker thread, not here.
     */
    public final void stop() {
        running = false;
        try {
            Thread.sleep(250);
        } catch (InterruptedException ex) {
        }
    }
}
