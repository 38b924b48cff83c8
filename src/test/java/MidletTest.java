/*
 * Shared base for the MIDlet tests: boots the real MIDlet in a headless emulator once per test
 * class, then drives it by calling the canvas key handlers and reading engine fields.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the real MIDlet in MicroEmulator and waits until the title timers reach the main menu.
abstract class MidletTest {
	static PuzzleMIDlet midlet;
	static PuzzleEngine engine;
	static PuzzleCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "PuzzleMIDlet"});
		midlet = (PuzzleMIDlet) MIDletBridge.getCurrentMIDlet();
		engine = midlet.engine;
		await(1);
		await(31);
		canvas = (PuzzleCanvas) Display.getDisplay(midlet).getCurrent();
	}

	static void await(int state) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Also waits for loading to clear and ready to be set, since keyPressed drops keys until
		// then; fails after 10 s.
		while (PuzzleEngine.state != state || engine.loading || !engine.ready) {
			assertTrue("state " + PuzzleEngine.state + " is not " + state, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void press(int... keys) {
		for (int key : keys) {
			canvas.keyPressed(key);
			canvas.keyReleased(key);
		}
	}

	/**
	 * setState(31) puts the highlight on Start; the first select leads to the 105 preview, the
	 * second to play in 103.
	 */
	static void newGame() throws InterruptedException {
		engine.setState(31);
		press(-5);
		await(105);
		press(-5);
		await(103);
	}

	/**
	 * Returns the index of the first started player, or -1 when none plays.
	 */
	static int playing() {
		Object[] players = engine.sound.players;
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null && ((Player) players[i]).getState() == Player.STARTED) {
				return i;
			}
		}
		return -1;
	}
}
