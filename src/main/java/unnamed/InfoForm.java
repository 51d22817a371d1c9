/*
 * Shows a text over whatever screen was current, and returns to that screen on Back.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class InfoForm extends Form implements CommandListener {

	private Displayable previousScreen;
	private Command backCommand;

	public InfoForm(String title, String info) {
		super(title);
		this.backCommand = new Command("Back", Command.BACK, 1);
		this.addCommand(this.backCommand);
		this.setCommandListener(this);
		this.append(info);
		// Read before setCurrent(this), so Back returns to the screen this form covered.
		this.previousScreen = AppContext.getDisplay().getCurrent();
		AppContext.getDisplay().setCurrent(this);
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == this.backCommand) {
			AppContext.getDisplay().setCurrent(this.previousScreen);
		}
	}
}
