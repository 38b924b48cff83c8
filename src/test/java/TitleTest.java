/*
 * A key on the title must reach the menu, cancel the timer, and stay on the menu 3.5 s later.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest extends MidletTest {
	@Test
	public void aKeyOnTheTitleGoesToTheMenuAndCancelsTheTimer() throws Exception {
		engine.setState(0);
		press(-5);
		await(31);
		assertTrue(engine.timerCancelled);
		Thread.sleep(3500);
		assertEquals(31, PuzzleEngine.state);
	}
}
