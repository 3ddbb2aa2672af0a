/*
 * Starts the game MIDlet in a headless MicroEmulator and drives it as a user would, through the
 * host's DisplayAccess: menu picks, soft-key commands and game-action key presses. Each input
 * helper then calls settle, which waits until the display's serial queue has run, so assertions
 * see the state after the event thread has handled the input. Game state is read from the canvas's
 * private fields by reflection: pegs as Vectors, the selection and its held disks, the move count,
 * the state and the restart command. Drawing is checked by painting into an off-screen Image and
 * sampling pixels.
 */
package source;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the MIDlet as MicroEmulator's headless host starts it: menu items, soft-key commands and
 * game keys go through the host's DisplayAccess.
 */
public class HanoiTowerTest {
	private HanoiTower midlet;
	/**
	 * Every commandAction and keyPressed goes through this, so the MIDlet receives them as host
	 * events.
	 */
	private DisplayAccess host;

	@Before
	public void start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		// Kept so the wait loop below can tell a newly started instance from one left current by
		// an earlier test.
		Object before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "source.HanoiTower" });
		// Polls up to 200 times at 25 ms, about five seconds, until a new HanoiTower is current;
		// if none appears, setup fails at the cast or lookup below.
		for (int i = 0; i < 200 && (MIDletBridge.getCurrentMIDlet() == before
				|| !(MIDletBridge.getCurrentMIDlet() instanceof HanoiTower)); i++) {
			Thread.sleep(25);
		}
		midlet = (HanoiTower) MIDletBridge.getCurrentMIDlet();
		host = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// Every test starts from the main menu, so start-up must end there.
		await(midlet.m_menu);
	}

	@After
	public void stop() throws Exception {
		// exitEndsMidlet has already ended the MIDlet and left no current one, so destroyApp is
		// called only when it is still running.
		if (MIDletBridge.getCurrentMIDlet() == midlet) {
			MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		}
	}

	@Test
	public void startOpensMainMenu() {
		assertEquals("Vндсэн цэс", midlet.m_menu.getTitle());
		// choose(0), choose(1) and the exit test's index 2 depend on this item order.
		assertEquals(3, midlet.m_menu.size());
		assertEquals("Тоглоомыг эхлvvлэх", midlet.m_menu.getString(0));
		assertEquals("Програмын тухай", midlet.m_menu.getString(1));
		assertEquals("Гарах", midlet.m_menu.getString(2));
	}

	@Test
	public void newGameOffersFiveAndStartsOrCancels() throws Exception {
		choose(0);
		await(midlet.m_textbox);
		// The first pass checks that cancelling the text box goes back to the menu; the second
		// starts a game.
		press("Болих");
		await(midlet.m_menu);
		choose(0);
		await(midlet.m_textbox);
		assertEquals("Цагирагны тоо:", midlet.m_textbox.getTitle());
		assertEquals("5", midlet.m_textbox.getString());
		assertEquals(2, midlet.m_textbox.getMaxSize());
		// Masking with CONSTRAINT_MASK ignores modifier flags, so only the numeric constraint is
		// compared.
		assertEquals(TextField.NUMERIC, midlet.m_textbox.getConstraints() & TextField.CONSTRAINT_MASK);
		press("Эхлэх");
		await(midlet.m_canvas);
		assertEquals(5, peg("firstPeg").size());
		assertEquals(0, peg("secondPeg").size() + peg("thirdPeg").size());
	}

	@Test
	public void discCountIsClampedToThreeAndTen() throws Exception {
		String[] typed = { "", "2", "25" };
		// Empty and 2 both give 3 discs and 25 gives 10, so the count is held between 3 and 10.
		int[] discs = { 3, 3, 10 };
		for (int i = 0; i < typed.length; i++) {
			newGame(typed[i]);
			assertEquals("typed '" + typed[i] + "'", discs[i], peg("firstPeg").size());
			// Leaving each game returns to the menu so the next choose(0) acts on the list.
			press("Гарах");
			await(midlet.m_menu);
		}
	}

	@Test
	public void aboutShowsUntilDismissed() throws Exception {
		choose(1);
		// The Alert is not a field of the MIDlet, so the loop waits for any Alert to become
		// current.
		for (int i = 0; i < 200 && !(host.getCurrent() instanceof Alert); i++) {
			Thread.sleep(25);
		}
		Alert alert = (Alert) host.getCurrent();
		assertEquals("Програмын тухай", alert.getTitle());
		assertTrue(alert.getString().startsWith("Hanoi Tower v1.0\n"));
		assertEquals(Alert.FOREVER, alert.getTimeout());
		// With a FOREVER timeout the alert must still be shown after this pause.
		Thread.sleep(300);
		assertSame(alert, host.getCurrent());
		host.commandAction(Alert.DISMISS_COMMAND, alert);
		await(midlet.m_menu);
	}

	@Test
	public void exitEndsMidlet() throws Exception {
		// Selecting the third item should end the MIDlet, which leaves the bridge with no current
		// MIDlet.
		midlet.m_menu.setSelectedIndex(2, true);
		host.commandAction(List.SELECT_COMMAND, midlet.m_menu);
		for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() != null; i++) {
			Thread.sleep(25);
		}
		assertNull(MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void keysMoveDiscsAndCountDrops() throws Exception {
		newGame("3");
		// UP lifts from peg 1, where the cursor starts. RIGHT and DOWN drop it on peg 2. FIRE
		// lifts again from peg 1, and after two RIGHTs FIRE drops it on peg 3. That is two drops
		// and two moves, so lifts are not counted.
		key(Canvas.UP);
		assertEquals(1, held().size());
		assertEquals(2, peg("firstPeg").size());
		key(Canvas.RIGHT);
		key(Canvas.DOWN);
		assertEquals(0, held().size());
		assertEquals(1, peg("secondPeg").size());
		key(Canvas.LEFT);
		key(Canvas.FIRE);
		key(Canvas.RIGHT);
		key(Canvas.RIGHT);
		key(Canvas.FIRE);
		assertEquals(1, peg("thirdPeg").size());
		assertEquals(2, field("moves"));
	}

	@Test
	public void dropOntoSmallerDiscIsRefused() throws Exception {
		newGame("3");
		// The first move puts the smallest disc on peg 3. The second lifts the middle disc, but it
		// cannot be dropped on the smaller one, so it stays held.
		move(1, 3);
		move(1, 3);
		assertEquals(1, held().size());
		assertEquals(1, peg("thirdPeg").size());
		// The held middle disc goes to empty peg 2, the second move. The largest disc is then
		// refused onto peg 2 and stays held, and the refusal is not counted.
		select(2);
		key(Canvas.FIRE);
		select(1);
		key(Canvas.UP);
		select(2);
		key(Canvas.DOWN);
		assertEquals(1, held().size());
		assertEquals(1, peg("secondPeg").size());
		assertEquals(2, field("moves"));
	}

	@Test
	public void cursorStaysOnPegsOneToThree() throws Exception {
		newGame("3");
		// LEFT at peg 1 and a third RIGHT at peg 3 leave the cursor where it is.
		key(Canvas.LEFT);
		assertEquals(1, selection().selectedPeg);
		key(Canvas.RIGHT);
		key(Canvas.RIGHT);
		key(Canvas.RIGHT);
		assertEquals(3, selection().selectedPeg);
	}

	@Test
	public void winShowsMessageAndStopsLifting() throws Exception {
		newGame("3");
		// The test uses this colour as its win marker; it must be absent before the puzzle is
		// solved.
		assertFalse(hasColor(paint(), 0x009600));
		solve();
		// After the win, state is 1, the restart command is on the canvas, and neither UP nor FIRE
		// lifts a disc.
		assertEquals(1, ((Byte) field("state")).intValue());
		assertTrue(hasColor(paint(), 0x009600));
		assertTrue(commands(midlet.m_canvas).contains(field("restartCommand")));
		key(Canvas.UP);
		assertEquals(0, held().size());
		key(Canvas.FIRE);
		assertEquals(0, held().size());
		assertEquals(3, peg("thirdPeg").size());
	}

	@Test
	public void restartPutsDiscsBackOnFirstPeg() throws Exception {
		newGame("3");
		solve();
		press("Дахих");
		assertEquals(3, peg("firstPeg").size());
		// Restart clears the move count, removes its own command and lets FIRE lift again.
		assertEquals(0, field("moves"));
		assertFalse(commands(midlet.m_canvas).contains(field("restartCommand")));
		key(Canvas.FIRE);
		assertEquals(1, held().size());
	}

	@Test
	public void exitCommandReturnsToMenu() throws Exception {
		newGame("3");
		press("Гарах");
		await(midlet.m_menu);
	}

	@Test
	public void newGameAfterWinIsPlayable() throws Exception {
		newGame("3");
		solve();
		press("Гарах");
		await(midlet.m_menu);
		newGame("3");
		// A new game after a win starts with no restart command and zero moves.
		assertFalse(commands(midlet.m_canvas).contains(field("restartCommand")));
		assertEquals(0, field("moves"));
		key(Canvas.FIRE);
		assertEquals(1, held().size());
	}

	@Test
	public void paintDrawsBoardAndCursorScaled() throws Exception {
		newGame("3");
		int w = midlet.m_canvas.getWidth();
		int h = midlet.m_canvas.getHeight();
		int[] board = paint();
		// Pixels are indexed row * w + column. Masking with 0xffffff drops alpha, and index 0 is
		// the top-left background.
		assertEquals(0xc8c8c8, board[0] & 0xffffff);
		// post of peg 1 at x 40, a disc on it at y 208, the blue cursor over it at y 95
		assertEquals(0x000000, board[130 * h / 274 * w + 40 * w / 240] & 0xffffff);
		assertEquals(0x804000, board[208 * h / 274 * w + 40 * w / 240] & 0xffffff);
		assertEquals(0x0000ff, board[95 * h / 274 * w + 40 * w / 240] & 0xffffff);
		key(Canvas.FIRE);
		int[] lifted = paint();
		// the held disc at 120,20, 92 to 149 wide in the 240 px reference, and the red cursor
		assertEquals(0x804000, lifted[20 * h / 274 * w + 120 * w / 240] & 0xffffff);
		// Column 152 lies just right of the held disc's right edge at 149, so the background shows
		// there.
		assertEquals(0xc8c8c8, lifted[20 * h / 274 * w + 152 * w / 240] & 0xffffff);
		assertEquals(0xff0000, lifted[95 * h / 274 * w + 40 * w / 240] & 0xffffff);
	}

	private void newGame(String discs) throws Exception {
		choose(0);
		await(midlet.m_textbox);
		midlet.m_textbox.setString(discs);
		press("Эхлэх");
		await(midlet.m_canvas);
	}

	private void solve() throws Exception {
		// Pairs give moves 1→3, 1→2, 3→2, 1→3, 2→1, 2→3, 1→3, the seven moves that solve a
		// three-disc game only.
		int[] from = { 1, 1, 3, 1, 2, 2, 1 };
		int[] to = { 3, 2, 2, 3, 1, 3, 3 };
		for (int i = 0; i < from.length; i++) {
			move(from[i], to[i]);
		}
	}

	private void move(int from, int to) throws Exception {
		select(from);
		key(Canvas.FIRE);
		select(to);
		key(Canvas.FIRE);
	}

	private void select(int peg) throws Exception {
		// The cursor moves one peg per key, and the selection is read again after each key.
		while (selection().selectedPeg > peg) {
			key(Canvas.LEFT);
		}
		while (selection().selectedPeg < peg) {
			key(Canvas.RIGHT);
		}
	}

	private void choose(int item) throws Exception {
		// Setting the selection and then sending SELECT_COMMAND is what picking the list item
		// does.
		midlet.m_menu.setSelectedIndex(item, true);
		host.commandAction(List.SELECT_COMMAND, midlet.m_menu);
		settle();
	}

	/**
	 * Acts on the first command whose label matches on the current screen, and fails the test if
	 * there is none.
	 */
	private void press(String label) throws Exception {
		Displayable current = host.getCurrent();
		Vector commands = commands(current);
		for (int i = 0; i < commands.size(); i++) {
			Command command = (Command) commands.elementAt(i);
			if (command.getLabel().equals(label)) {
				host.commandAction(command, current);
				settle();
				return;
			}
		}
		fail("no command " + label + " on " + current);
	}

	private void key(int gameAction) throws Exception {
		// getKeyCode turns the game action into this canvas's key code, which the canvas maps back
		// when the key arrives.
		host.keyPressed(midlet.m_canvas.getKeyCode(gameAction));
		settle();
	}

	/**
	 * callSerially runs after events already queued on the display, so the latch opens once
	 * earlier input is handled; if that takes over five seconds, the test fails.
	 */
	private void settle() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		midlet.m_display.callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	private void await(Displayable screen) throws Exception {
		// Polls about five seconds before the identity check.
		for (int i = 0; i < 200 && host.getCurrent() != screen; i++) {
			Thread.sleep(25);
		}
		assertSame(screen, host.getCurrent());
	}

	/**
	 * Paints on the event thread, as the host does, since Disk.paint scales its bars in place.
	 */
	private int[] paint() throws Exception {
		int w = midlet.m_canvas.getWidth();
		int h = midlet.m_canvas.getHeight();
		final Image image = Image.createImage(w, h);
		midlet.m_display.callSerially(new Runnable() {
			public void run() {
				midlet.m_canvas.paint(image.getGraphics());
			}
		});
		// The paint runnable was queued first, so once settle returns the image holds the finished
		// frame.
		settle();
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		return rgb;
	}

	private static boolean hasColor(int[] rgb, int color) {
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xffffff) == color) {
				return true;
			}
		}
		return false;
	}

	private static Vector commands(Displayable screen) throws Exception {
		// getCommands is not public on Displayable, so reflection makes it callable.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		return (Vector) getCommands.invoke(screen);
	}

	private Object field(String name) throws Exception {
		// Reads a private field of CanvasOfGame by name from the MIDlet's canvas; peg, selection
		// and held build on this.
		Field field = CanvasOfGame.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(midlet.m_canvas);
	}

	private Vector peg(String name) throws Exception {
		return (Vector) field(name);
	}

	private unnamed.PegView selection() throws Exception {
		return (unnamed.PegView) field("selection");
	}

	private Vector held() throws Exception {
		// The disks lifted and not yet dropped.
		return selection().disks;
	}
}
