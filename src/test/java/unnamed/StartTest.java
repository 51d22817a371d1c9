/*
 * Times the change from the splash canvas to the menu, then paints the menu into an offscreen
 * image and reads pixels back to check that the icons and logo were drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** J1: the splash, then after 5 s the menu grid. */
public class StartTest {

    @Test
    public void splashGivesWayToTheMenuGridAfterFiveSeconds() throws Exception {
        long started = System.currentTimeMillis();
        start();
        SplashCanvas splash = (SplashCanvas) current();
        assertNotNull("splash image", field(splash, "image"));

        AppContext menu = (AppContext) waitFor(AppContext.class);
        // The bound is 4500 ms, half a second under five seconds, counted from before start().
        assertTrue(System.currentTimeMillis() - started >= 4500);

        Image screen = Image.createImage(menu.getWidth(), menu.getHeight());
        menu.paint(screen.getGraphics());
        assertEquals("icons drawn", 9, ((Integer) field(menu, "visibleCount")).intValue());
        int[] x = (int[]) field(menu, "cellX");
        int[] y = (int[]) field(menu, "cellY");
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x[8] + 1, y[8] + 1, 1, 1);
        // The mask drops the alpha byte so only the RGB value is compared.
        assertEquals("ninth icon", 0xa5cef7, pixel[0] & 0xffffff);
        screen.getRGB(pixel, 0, 1, menu.getWidth() - 3, 3, 1, 1);
        assertEquals("right logo", 0x31639c, pixel[0] & 0xffffff);
    }
}
