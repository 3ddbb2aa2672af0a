/*
 * Plays the Towers of Hanoi on a MIDP canvas. Three Vectors hold the discs of each peg, with the
 * bottom disc at index 0, and the PegView selection holds the cursor peg (1 to 3) and at most one
 * lifted disc. Each key press moves the cursor, lifts the top disc into the selection, or drops it
 * onto the cursor peg when its size value is higher than that peg's top disc. It then counts the
 * move, tests for a win and repaints. paint lays the discs out afresh from the Vectors on every
 * call, so the Vectors are the only game state, and discCount must be set before reset or
 * placeDiscs runs.
 */
package source;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Disk;
import unnamed.PegView;
import unnamed.Rect;

public class CanvasOfGame extends Canvas implements CommandListener {
	/**
	 * 0 while playing and 1 once won; while it is 1, lifting and dropping are ignored and the win
	 * message is drawn.
	 */
	private byte state = 0;
	/**
	 * Counts completed drops; reset sets it back to 0.
	 */
	private int moves = 0;
	private PegView selection = new PegView();
	private Vector firstPeg = new Vector();
	private Vector secondPeg = new Vector();
	private Vector thirdPeg = new Vector();
	/**
	 * Number of discs placeDiscs creates; HanoiTower sets it, clamped to 3..10, before calling
	 * reset.
	 */
	public int discCount;
	private Command exitCommand;
	private Command restartCommand;
	private HanoiTower midlet;
	/**
	 * Width and height are read once in the constructor and passed to every scaled paint call.
	 */
	private int width;
	private int height;
	/**
	 * Indexes 0-2 are the posts, 3-5 the base plates and 6-8 the inner plates; pegs[6].posY is
	 * also the baseline for all three stacks.
	 */
	private Rect[] pegs = new Rect[9];

	public CanvasOfGame(HanoiTower midlet) {
		width = getWidth();
		height = getHeight();
		initPegs();
		this.midlet = midlet;
		exitCommand = new Command("Гарах", Command.EXIT, 1);
		restartCommand = new Command("Дахих", Command.OK, 1);
		// Only exit is added here, because checkWin adds restartCommand when the game is won.
		addCommand(exitCommand);
		setCommandListener(this);
	}

	/**
	 * Puts all discs back on peg 1 and drops any held disc, so a won game can be played again, and
	 * a new game from the menu starts fresh. restartCommand is added on a win; removing it here
	 * means it shows only after a win.
	 */
	public final void reset() {
		selection.selectedPeg = 1;
		state = 0;
		this.placeDiscs();
		moves = 0;
		removeCommand(restartCommand);
		repaint();
	}

	/**
	 * OK can only come from restartCommand.
	 */
	public void commandAction(Command command, Displayable displayable) {
		switch (command.getCommandType()) {
		case Command.OK:
			reset();
			break;
		case Command.EXIT:
			Display.getDisplay(midlet).setCurrent(midlet.m_menu);
			break;
		}
	}

	public void paint(Graphics graphics) {
		graphics.setColor(200, 200, 200);
		graphics.fillRect(0, 0, width, height);
		for (int i = 0; i < pegs.length; i++) {
			pegs[i].paintScaled(graphics, width, height);
		}
		// Positions are recomputed from the current Vectors before drawing, so a move needs no
		// separate layout step.
		layoutDiscs();
		for (int i = 0; i < firstPeg.size(); i++) {
			((Disk) firstPeg.elementAt(i)).paint(graphics, width, height);
		}
		for (int i = 0; i < secondPeg.size(); i++) {
			((Disk) secondPeg.elementAt(i)).paint(graphics, width, height);
		}
		for (int i = 0; i < thirdPeg.size(); i++) {
			((Disk) thirdPeg.elementAt(i)).paint(graphics, width, height);
		}
		// The selection is painted after the discs so the cursor and the lifted disc appear on top
		// of them.
		selection.paint(graphics, width, height);
		if (state == 1) {
			graphics.setColor(0, 150, 0);
			String message = "Та хожлоо";
			Font font = graphics.getFont();
			graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
			// Centres the text by assuming 8 pixels per character: half the length, by integer
			// division, times 8 is taken from the middle. y scales 50 on a 274-pixel-high screen,
			// so a height of 320 gives 16000/274 = 58.
			graphics.drawString(message, (width / 2) - ((message.length() / 2) * 8), 50 * height / 274, 0);
			// Restores the caller's font so later drawing is not in large bold.
			graphics.setFont(font);
		}
	}

	/**
	 * Only the third peg counts, so with discCount 5 the game is won when all 5 discs are there.
	 * The state check adds restartCommand only once per win.
	 */
	private void checkWin() {
		if (thirdPeg.size() == discCount) {
			if (state == 0) {
				state = 1;
				addCommand(restartCommand);
			}
		}
	}

	/**
	 * Also clears the held disc so it is not lost. Disc i gets size i+1, which puts size 1 at the
	 * bottom and the highest size value on top, matching the drop rule in keyPressed.
	 */
	public final void placeDiscs() {
		selection.disks.removeAllElements();
		firstPeg.removeAllElements();
		secondPeg.removeAllElements();
		thirdPeg.removeAllElements();
		for (int i = 0; i < discCount; i++) {
			Disk disk = new Disk();
			disk.size = i + 1;
			firstPeg.addElement(disk);
		}
	}

	/**
	 * x is the post's posX+2, the middle of a 5-wide post. y climbs 7 per level from pegs[6].posY.
	 * pegs[3].posY is 137+91-13-1 = 214 and pegs[6].posY is 212, so the bottom disc sits at 208
	 * and the disc at i=2 at 194.
	 */
	private void layoutDiscs() {
		for (int i = 0; i < firstPeg.size(); i++) {
			Disk disk = (Disk) firstPeg.elementAt(i);
			disk.centerX = pegs[0].posX + 2;
			disk.centerY = pegs[6].posY - 4 - (i * 7);
			disk.updateLayout();
		}
		for (int i = 0; i < secondPeg.size(); i++) {
			Disk disk = (Disk) secondPeg.elementAt(i);
			disk.centerX = pegs[1].posX + 2;
			disk.centerY = pegs[6].posY - 4 - (i * 7);
			disk.updateLayout();
		}
		for (int i = 0; i < thirdPeg.size(); i++) {
			Disk disk = (Disk) thirdPeg.elementAt(i);
			disk.centerX = pegs[2].posX + 2;
			disk.centerY = pegs[6].posY - 4 - (i * 7);
			disk.updateLayout();
		}
	}

	private void initPegs() {
		pegs[0] = new Rect();
		pegs[0].color = 0x000000;
		pegs[0].posX = 38;
		pegs[0].posY = 124;
		pegs[0].width = 5;
		pegs[0].height = 91;
		pegs[1] = new Rect();
		pegs[1].color = 0x000000;
		pegs[1].posX = 118;
		pegs[1].posY = 122;
		pegs[1].width = 5;
		pegs[1].height = 91;
		pegs[2] = new Rect();
		pegs[2].color = 0x000000;
		pegs[2].posX = 198;
		pegs[2].posY = 124;
		pegs[2].width = 5;
		pegs[2].height = 91;
		pegs[3] = new Rect();
		pegs[3].color = 128;
		// posX+2-37 makes the 75-wide plate span about 37 either side of the post's middle, e.g.
		// 38+2-37 = 3, giving 3..78 around 40.
		pegs[3].posX = (pegs[0].posX + 2) - 37;
		pegs[3].posY = (137 + pegs[0].height) - 13 - 1;
		pegs[3].width = 75;
		pegs[3].height = 6;
		pegs[4] = new Rect();
		pegs[4].color = 128;
		pegs[4].posX = (pegs[1].posX + 2) - 37;
		pegs[4].posY = (137 + pegs[1].height) - 13 - 1;
		pegs[4].width = 75;
		pegs[4].height = 6;
		pegs[5] = new Rect();
		pegs[5].color = 128;
		pegs[5].posX = (pegs[2].posX + 2) - 37;
		pegs[5].posY = (137 + pegs[2].height) - 13 - 1;
		pegs[5].width = 75;
		pegs[5].height = 6;
		pegs[6] = new Rect();
		pegs[6].color = 128;
		// Inner plates are 2 narrower on each side (71 wide) and 2 higher than the base plates.
		pegs[6].posX = ((pegs[0].posX + 2) - 37) + 2;
		pegs[6].posY = pegs[3].posY - 2;
		pegs[6].width = 71;
		pegs[6].height = 10;
		pegs[7] = new Rect();
		pegs[7].color = 128;
		pegs[7].posX = ((pegs[1].posX + 2) - 37) + 2;
		// All three inner plates take their y from pegs[3], so they share one baseline.
		pegs[7].posY = pegs[3].posY - 2;
		pegs[7].width = 71;
		pegs[7].height = 10;
		pegs[8] = new Rect();
		pegs[8].color = 128;
		pegs[8].posX = ((pegs[2].posX + 2) - 37) + 2;
		pegs[8].posY = pegs[3].posY - 2;
		pegs[8].width = 71;
		pegs[8].height = 10;
	}

	public void keyPressed(int keyCode) {
		// The held count is taken before the action so the end of the method can tell whether this
		// key dropped a disc.
		int size = selection.disks.size();
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			// Lift the top disc of the selected peg
			if (selection.disks.size() == 0) {
				if (state == 0) {
					switch (selection.selectedPeg) {
					case 1:
						// The top disc is copied into the selection before it is removed from the
						// peg; on an empty peg nothing is lifted.
						if (firstPeg.size() > 0) {
							Disk disk = (Disk) firstPeg.elementAt(firstPeg.size() - 1);
							selection.disks.addElement(disk);
						} else {
							break;
						}
						firstPeg.removeElementAt(firstPeg.size() - 1);
						break;
					case 2:
						if (secondPeg.size() > 0) {
							Disk disk = (Disk) secondPeg.elementAt(secondPeg.size() - 1);
							selection.disks.addElement(disk);
						} else {
							break;
						}
						secondPeg.removeElementAt(secondPeg.size() - 1);
						break;
					case 3:
						if (thirdPeg.size() > 0) {
							Disk disk = (Disk) thirdPeg.elementAt(thirdPeg.size() - 1);
							selection.disks.addElement(disk);
						} else {
							break;
						}
						thirdPeg.removeElementAt(thirdPeg.size() - 1);
						break;
					}
				}
			}
			break;
		case Canvas.LEFT:
			// LEFT and RIGHT clamp to 1..3 without wrapping, and they work while holding a disc or
			// after a win.
			selection.selectedPeg--;
			if (selection.selectedPeg < 1) {
				selection.selectedPeg = 1;
			}
			break;
		case Canvas.RIGHT:
			selection.selectedPeg++;
			if (selection.selectedPeg > 3) {
				selection.selectedPeg = 3;
			}
			break;
		case Canvas.DOWN:
			// Drop the held disc; a disc with a higher size index sits above a lower one
			if (selection.disks.size() == 1) {
				if (state == 0) {
					Disk disk;
					switch (selection.selectedPeg) {
					case 1:
						// An empty peg accepts any disc.
						if (firstPeg.size() == 0) {
							Disk held = (Disk) selection.disks.elementAt(0);
							disk = held;
						} else {
							Disk top = (Disk) firstPeg.elementAt(firstPeg.size() - 1);
							Disk held = (Disk) selection.disks.elementAt(0);
							// A refused drop leaves the disc held. With a top size of 2, a held
							// size of 4 is placed, while a held size of 1 stays in the selection.
							if (top.size < held.size) {
								firstPeg.addElement(held);
								selection.disks.removeElementAt(0);
							}
							break;
						}
						firstPeg.addElement(disk);
						selection.disks.removeElementAt(0);
						break;
					case 2:
						if (secondPeg.size() == 0) {
							Disk held = (Disk) selection.disks.elementAt(0);
							disk = held;
						} else {
							Disk top = (Disk) secondPeg.elementAt(secondPeg.size() - 1);
							Disk held = (Disk) selection.disks.elementAt(0);
							if (top.size < held.size) {
								secondPeg.addElement(held);
								selection.disks.removeElementAt(0);
							}
							break;
						}
						secondPeg.addElement(disk);
						selection.disks.removeElementAt(0);
						break;
					case 3:
						if (thirdPeg.size() == 0) {
							Disk held = (Disk) selection.disks.elementAt(0);
							disk = held;
						} else {
							Disk top = (Disk) thirdPeg.elementAt(thirdPeg.size() - 1);
							Disk held = (Disk) selection.disks.elementAt(0);
							// Peg 3 applies the same rule, with the accepted disc added after the
							// if.
							if (top.size < held.size) {
								disk = held;
							} else {
								break;
							}
						}
						thirdPeg.addElement(disk);
						selection.disks.removeElementAt(0);
						break;
					}
				}
			}
			break;
		case Canvas.FIRE:
			// Lift when nothing is held, otherwise drop
			if (state == 0) {
				if (selection.disks.size() == 0) {
					switch (selection.selectedPeg) {
					case 1:
						if (firstPeg.size() > 0) {
							Disk disk = (Disk) firstPeg.elementAt(firstPeg.size() - 1);
							selection.disks.addElement(disk);
						} else {
							break;
						}
						firstPeg.removeElementAt(firstPeg.size() - 1);
						break;
					case 2:
						if (secondPeg.size() > 0) {
							Disk disk = (Disk) secondPeg.elementAt(secondPeg.size() - 1);
							selection.disks.addElement(disk);
						} else {
							break;
						}
						secondPeg.removeElementAt(secondPeg.size() - 1);
						break;
					case 3:
						if (thirdPeg.size() > 0) {
							Disk disk = (Disk) thirdPeg.elementAt(thirdPeg.size() - 1);
							selection.disks.addElement(disk);
						} else {
							break;
						}
						thirdPeg.removeElementAt(thirdPeg.size() - 1);
						break;
					}
				} else {
					// Same drop rules as DOWN: an empty peg takes any disc, otherwise the held
					// size must be higher than the top.
					Disk disk;
					switch (selection.selectedPeg) {
					case 1:
						if (firstPeg.size() == 0) {
							Disk held = (Disk) selection.disks.elementAt(0);
							disk = held;
						} else {
							Disk top = (Disk) firstPeg.elementAt(firstPeg.size() - 1);
							Disk held = (Disk) selection.disks.elementAt(0);
							if (top.size < held.size) {
								firstPeg.addElement(held);
								selection.disks.removeElementAt(0);
							}
							break;
						}
						firstPeg.addElement(disk);
						selection.disks.removeElementAt(0);
						break;
					case 2:
						if (secondPeg.size() == 0) {
							Disk held = (Disk) selection.disks.elementAt(0);
							disk = held;
						} else {
							Disk top = (Disk) secondPeg.elementAt(secondPeg.size() - 1);
							Disk held = (Disk) selection.disks.elementAt(0);
							if (top.size < held.size) {
								secondPeg.addElement(held);
								selection.disks.removeElementAt(0);
							}
							break;
						}
						secondPeg.addElement(disk);
						selection.disks.removeElementAt(0);
						break;
					case 3:
						if (thirdPeg.size() == 0) {
							Disk held = (Disk) selection.disks.elementAt(0);
							disk = held;
						} else {
							Disk top = (Disk) thirdPeg.elementAt(thirdPeg.size() - 1);
							Disk held = (Disk) selection.disks.elementAt(0);
							if (top.size < held.size) {
								disk = held;
							} else {
								break;
							}
						}
						thirdPeg.addElement(disk);
						selection.disks.removeElementAt(0);
						break;
					}
				}
			}
			break;
		}
		// A move counts when the held count goes from 1 to 0, so dropping a disc back onto the peg
		// it came from also counts.
		if (size == 1) {
			if (selection.disks.size() == 0) {
				moves++;
			}
		}
		// The win test runs after every key, including cursor moves.
		checkWin();
		repaint();
	}
}
