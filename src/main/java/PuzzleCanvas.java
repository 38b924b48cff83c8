import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class PuzzleCanvas extends FullCanvas implements Runnable {

	private PuzzleEngine c; 
	private long lastTime;
	
    public static Thread thread = null;
    public static boolean running = true;
    private static long t;
	
	public PuzzleCanvas(PuzzleEngine _c) {
		c = _c;
	}
	
	public void paint(Graphics g) {
		c.draw(g);
	}
	
	protected void keyPressed(int _key) {
		c.keyPressed(_key);
	}
	
	protected void keyRepeated(int _key) {
		if (c.state < 100) {
			c.keyPressed(_key);
		}
	}
	
	protected void keyReleased(int _key) {
		c.keyReleased(_key);
	}
	
	public void hideNotify() {
		switch (c.state) {
		case 103: case 104: case 105:
			c.pausedState = c.state;
		case 81:
			c.setState(106);
		}
	}
	
	public void showNotify() {
		if (c.settings[1] == 2) {
			if (!c.soundSuspended && c.state > 30 && c.state < 100) {
				c.sound.playSound(0);
			}
		}
	}
	
    public void run() {
        while (running) {
            synchronized (this) {
                c.tick();
                repaint();
                serviceRepaints();
                t = System.currentTimeMillis() - lastTime;
                if (t < 100) {
                    try {
                        Thread.sleep(100 - t);
                    } catch (Exception e) {
                    }
                }
                lastTime = System.currentTimeMillis();
            }
        }
    }
}
