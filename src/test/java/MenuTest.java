/*
 * Steps the main menu by key codes: up from the first item wraps to Exit, Picture and Sound each
 * toggle and back, then Exit must end the canvas thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MenuTest extends MidletTest {
	@Test
	public void menuStepsSettingsAndExitStopsTheLoop() throws Exception {
		press(-1);
		assertEquals(3, engine.menuItem);
		press(-2, -2, -5, -5);
		assertEquals(1, engine.menuItem);
		assertEquals(1, PuzzleEngine.settings[0]);
		press(-5);
		assertEquals(2, PuzzleEngine.settings[0]);
		press(-2, -5);
		assertEquals(1, PuzzleEngine.settings[1]);
		press(-5);
		assertEquals(2, PuzzleEngine.settings[1]);
		press(-2, -5);
		PuzzleCanvas.thread.join(2000);
		assertFalse(PuzzleCanvas.thread.isAlive());
	}
}
