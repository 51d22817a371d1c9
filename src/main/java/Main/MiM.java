/*
 * MIDlet entry point whose startApp shows a new SplashCanvas built with a logo name, the display
 * and itself; pause and destroy do nothing.
 */
package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SplashCanvas;

public class MiM extends MIDlet {

    public void startApp() {
        Display.getDisplay(this).setCurrent( new SplashCanvas( 0xFFFFFF, "mim_logo.png", Display.getDisplay(this), this ) );
    }

    public void pauseApp() {}
    public void destroyApp( boolean unconditional) {}
}
