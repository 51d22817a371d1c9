/*
 * Drives the menu grid with keys, commands and pointer taps, reading its private selected index
 * and cell coordinates through Emulator.field after each step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** J2: arrows move the selection over the grid; FIRE, Select and taps open the item. */
public class MenuTest {

    private static int selected(AppContext menu) throws Exception {
        return ((Integer) field(menu, "selected")).intValue();
    }

    @Test
    public void arrowsMoveTheSelectionAndFireSelectAndTapOpenIt() throws Exception {
        AppContext menu = menu();
        // From cell 0, RIGHT gives 1 and DOWN gives 5, so a row holds four cells; LEFT then UP
        // walks back from 5 to 4 to 0.
        key(Canvas.RIGHT);
        assertEquals(1, selected(menu));
        key(Canvas.DOWN);
        assertEquals(5, selected(menu));
        key(Canvas.LEFT);
        key(Canvas.UP);
        assertEquals(0, selected(menu));
        access().pointerPressed(5, 5);
        key(Canvas.RIGHT);
        assertEquals("a tap on the logo selects no empty cell", 1, selected(menu));
        key(Canvas.LEFT);

        open(7);
        waitFor(Form.class, "About");
        command("Back");
        waitFor(AppContext.class);

        // After About the selection is expected on 7, so UP lands one row earlier, on 3, which
        // Select opens as Settings.
        key(Canvas.UP);
        assertEquals(3, selected(menu));
        command("Select");
        waitFor(Form.class, "Settings");
        command("Cancel");
        waitFor(AppContext.class);

        int[] x = (int[]) field(menu, "cellX");
        int[] y = (int[]) field(menu, "cellY");
        // A tap two pixels inside cell 7 both opens it and moves the selection there.
        access().pointerPressed(x[7] + 2, y[7] + 2);
        waitFor(Form.class, "About");
        assertEquals(7, selected(menu));
    }
}
