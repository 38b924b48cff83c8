/*
 * A full-screen canvas that hands painting and key events to the engine and runs the frame loop.
 * Each pass ticks the engine, repaints synchronously, then sleeps out the rest of a 100 ms frame,
 * until running is cleared. It also pauses play when the canvas is hidden and restarts music when
 * it is shown.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class PuzzleCanvas extends FullCanvas implements Runnable {

	private PuzzleEngine engine; 
	private long lastTime;
	
    public static Thread thread = null;
    public static boolean running = true;
    private static long elapsed;
	
	public PuzzleCanvas(PuzzleEngine _engine) {
		engine = _engine;
	}
	
	public void paint(Graphics g) {
		engine.draw(g);
	}
	
	protected void keyPressed(int _key) {
		engine.keyPressed(_key);
	}
	
	protected void keyRepeated(int _key) {
		// Held-key repeats reach the engine only in states below 100.
		if (engine.state < 100) {
			engine.keyPressed(_key);
		}
	}
	
	protected void keyReleased(int _key) {
		engine.keyReleased(_key);
	}
	
	public void hideNotify() {
		switch (engine.state) {
		// Cases 103 to 105 fall through into 81: they first save pausedState, and then all four
		// move to state 106.
		case 103: case 104: case 105:
			engine.pausedState = engine.state;
		case 81:
			engine.setState(106);
		}
	}
	
	public void showNotify() {
		// Music restarts only when settings[1] is 2, sound isn't suspended and the state lies
		// between 31 and 99.
		if (engine.settings[1] == 2) {
			if (!engine.soundSuspended && engine.state > 30 && engine.state < 100) {
				engine.sound.playSound(0);
			}
		}
	}
	
    public void run() {
        while (running) {
            synchronized (this) {
                engine.tick();
                repaint();
                // serviceRepaints waits for paint to finish, so elapsed covers both tick and
                // drawing; 30 ms of work leaves a 70 ms sleep.
                serviceRepaints();
                elapsed = System.currentTimeMillis() - lastTime;
                if (elapsed < 100) {
                    try {
                        Thread.sleep(100 - elapsed);
                    } catch (Exception e) {
                    }
                }
                lastTime = System.currentTimeMillis();
            }
        }
    }
}
