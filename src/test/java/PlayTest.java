/*
 * Plays real games through key presses, covering solving by swaps, the in-game menu, pausing on a
 * hidden canvas, cursor edges and held-key repeat; one test shuffles a bare engine.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayTest extends MidletTest {
	static void moveTo(int cell) {
		while (engine.cursor % 4 < cell % 4) press(-4);
		while (engine.cursor % 4 > cell % 4) press(-3);
		while (engine.cursor / 4 < cell / 4) press(-2);
		while (engine.cursor / 4 > cell / 4) press(-1);
	}

	@Test
	public void swapsSolveTheShuffledBoard() throws Exception {
		newGame();
		int swaps = 0;
		for (int cell = 0; cell < 16; cell++) {
			int from = 0;
			while (engine.board[from] != cell) from++;
			// In selection-sort order, each swap places the right piece in the cell, so moves must
			// equal swaps.
			if (from != cell) {
				moveTo(from);
				press(-5);
				moveTo(cell);
				press(-5);
				swaps++;
			}
		}
		assertEquals(105, PuzzleEngine.state);
		assertEquals(swaps, engine.moves);
		press(-5);
		assertEquals(31, PuzzleEngine.state);
	}

	@Test
	public void inGameMenuContinuesOrLeaves() throws Exception {
		newGame();
		int[] board = engine.board.clone();
		// The cursor moves to cell 1 before -7 opens the in-game menu; Continue must keep both the
		// cursor and the board.
		press(-4, -7);
		assertEquals(81, PuzzleEngine.state);
		press(-5);
		assertEquals(103, PuzzleEngine.state);
		assertEquals(1, engine.cursor);
		assertArrayEquals(board, engine.board);
		press(-7, -2, -5);
		assertEquals(31, PuzzleEngine.state);
	}

	@Test
	public void hiddenCanvasPausesUntilAKey() throws Exception {
		newGame();
		press(-5);
		canvas.hideNotify();
		assertEquals(106, PuzzleEngine.state);
		press(-4);
		assertEquals(104, PuzzleEngine.state);
		press(-7);
		canvas.hideNotify();
		assertEquals(106, PuzzleEngine.state);
		press(-4);
		assertEquals(104, PuzzleEngine.state);
	}

	@Test
	public void cursorStopsAtTheEdgesAndADropOnItsOwnCellChangesNothing() throws Exception {
		newGame();
		int[] board = engine.board.clone();
		press(-1, -3);
		assertEquals(0, engine.cursor);
		moveTo(15);
		press(-2, -4);
		assertEquals(15, engine.cursor);
		press(-5, -5);
		assertEquals(103, PuzzleEngine.state);
		assertEquals(0, engine.moves);
		assertArrayEquals(board, engine.board);
	}

	@Test(timeout = 5000)
	public void heldArrowRepeatsUntilReleased() throws Exception {
		newGame();
		// One press moves to row 1; reaching 8 needs tick repeat, and after release the cursor
		// must stop.
		canvas.keyPressed(-2);
		while (engine.cursor != 8) Thread.sleep(1);
		canvas.keyReleased(-2);
		Thread.sleep(500);
		assertEquals(8, engine.cursor);
	}

	@Test
	public void shuffleIsAPermutationThatIsNeverSolved() {
		PuzzleEngine e = new PuzzleEngine(null);
		e.pieceCount = 2;
		for (int i = 0; i < 20; i++) {
			e.resetBoard();
			e.shuffleBoard();
			// With two pieces the only unsolved order is {1, 0}, so each shuffle must give it.
			assertArrayEquals(new int[] {1, 0}, e.board);
		}
	}
}
