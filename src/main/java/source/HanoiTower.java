/*
 * Runs the MIDlet: a main menu leads to a numeric text box for the disc count, an about alert, or
 * exit. Confirming the text box clamps the count, resets the shared CanvasOfGame and shows it. The
 * canvas's exit command returns to m_menu.
 */
package source;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.AboutAlert;

public class HanoiTower extends MIDlet implements CommandListener {

	public CanvasOfGame m_canvas;
	public Display m_display;
	public TextBox m_textbox;
	/**
	 * Item indexes 0, 1 and 2 match the cases in commandAction.
	 */
	public final List m_menu = new List("Vндсэн цэс", List.IMPLICIT, new String[] { "Тоглоомыг эхлvvлэх",
			"Програмын тухай", "Гарах" }, null);

	public void startApp() {
		// Resuming after pauseApp keeps the screen and the game in progress.
		if (m_canvas != null) {
			return;
		}
		m_display = Display.getDisplay(this);
		m_canvas = new CanvasOfGame(this);
		m_display.setCurrent(m_menu);
		m_menu.setCommandListener(this);
		m_textbox = new TextBox(null, "Цагирагны тоо:", 120, TextField.ANY);
		m_textbox.addCommand(new Command("Эхлэх", Command.OK, 1));
		m_textbox.addCommand(new Command("Болих", Command.CANCEL, 1));
		// Numeric input limited to 2 characters, so at most 99 before clamping.
		m_textbox.setConstraints(TextField.NUMERIC);
		m_textbox.setMaxSize(2);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		try {
			notifyDestroyed();
		} catch (Exception ex) {
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		if (displayable == this.m_textbox) {
			if (command.getCommandType() == Command.OK) {
				int i = 0;
				try {
					// An empty or unparsable string leaves i at 0, which is clamped to 3; "12"
					// becomes 10.
					i = Integer.parseInt(this.m_textbox.getString());
				} catch (Exception e) {
				}
				if (i < 3) {
					i = 3;
				} else if (i > 10) {
					i = 10;
				}
				this.m_canvas.discCount = i;
				// Starts a fresh game with the new count on peg 1 before the canvas is shown.
				this.m_canvas.reset();
				m_display.setCurrent(this.m_canvas);
			} else {
				m_display.setCurrent(this.m_menu);
			}
		}
		if (displayable == this.m_menu) {
			switch (this.m_menu.getSelectedIndex()) {
			case 0:
				this.m_textbox.setTitle("Цагирагны тоо:");
				this.m_textbox.setString("5");
				this.m_display.setCurrent(this.m_textbox);
				// The text box's OK and cancel commands reach this method only after this listener
				// is set.
				this.m_textbox.setCommandListener(this);
				break;
			case 1:
				AboutAlert.showAbout(this.m_display);
				break;
			case 2:
				this.destroyApp(false);
				notifyDestroyed();
				break;
			}
		}
	}
}
