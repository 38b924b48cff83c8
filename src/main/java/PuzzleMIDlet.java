/*
 * Handles the MIDlet lifecycle for the game: the first startApp builds the engine and canvas,
 * starts the canvas thread and shows the title, while later calls only lift the sound suspension.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PuzzleMIDlet extends MIDlet {
	PuzzleEngine engine;

	protected void startApp() {
		if (engine != null) {
			engine.soundSuspended = false;
			return;
		}
		engine = new PuzzleEngine(this);
		PuzzleCanvas canvas = new PuzzleCanvas(engine);
		Display.getDisplay(this).setCurrent(canvas);
		PuzzleCanvas.thread = new Thread(canvas);
		PuzzleCanvas.thread.start();
		engine.setState(0);
	}

	protected void pauseApp() {
		engine.soundSuspended = true;
		stopSound();
	}

	protected void destroyApp(boolean unconditional) {
		PuzzleCanvas.running = false;
		stopSound();
	}

	private void stopSound() {
		// sound stays null until loadMainResources runs.
		if (engine.sound != null) {
			engine.sound.stopAll();
		}
	}
}
