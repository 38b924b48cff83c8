/*
 * Checks which sound player is started as states change, as the menu's sound item toggles, and
 * while the MIDlet is paused and resumed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MusicTest extends MidletTest {
	@Test
	public void musicFollowsTheStatesAndTheSoundSetting() throws Exception {
		engine.setState(31);
		assertEquals(0, playing());
		// Item 2 turns sound off, so the menu track stops and the states reached afterwards stay
		// silent.
		press(-2, -2, -5);
		assertEquals(-1, playing());
		press(-1, -1, -5);
		await(105);
		assertEquals(-1, playing());
		engine.setState(31);
		press(-2, -2, -5);
		assertEquals(0, playing());
		press(-1, -1, -5);
		await(105);
		assertEquals(engine.sound.loopState, playing());
	}

	@Test
	public void pausedMidletStaysSilentUntilResumed() throws Exception {
		engine.setState(31);
		midlet.pauseApp();
		assertTrue(engine.soundSuspended);
		assertEquals(-1, playing());
		canvas.showNotify();
		assertEquals(-1, playing());
		midlet.startApp();
		assertFalse(engine.soundSuspended);
		canvas.showNotify();
		assertEquals(0, playing());
	}
}
