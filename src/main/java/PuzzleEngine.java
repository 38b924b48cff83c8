/*
 * Runs a jigsaw game where pieces are swapped back into place, as a state machine on the static
 * state: titles 0 and 1, menus 31 and 81, loading 51, the board in 103 (moving the cursor), 104 (a
 * piece picked) and 105 (preview or solved), and pause 106. Keys and ticks move between states
 * through setState, which also switches music by state range, or through changeState, which hands
 * nextState to an ActionThread. loadGameResources draws random edge shapes and starts an
 * ImageLoader. buildMask, cutRegion and encodeImage cut a piece out of the indexed picture and
 * wrap it as PNG bytes; buildMask needs the three mask sheets and pieceShapes set first.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class PuzzleEngine {
	static int state;
	/**
	 * settings[0] is the picture number, 1 or 2, copied into imageNumber on load; settings[1] is 2
	 * for sound on and 1 for off.
	 */
	static int[] settings = {1, 2};
	/**
	 * Indexed by edge shape, each entry is {1 if a left knob, 1 if a top knob}. These are the
	 * tabSize multiples by which drawBoard shifts a piece image left and up; shape 6 gives {0, 1}.
	 */
	static int[][] pieceOffsets = new int[16][];
	private static Random rnd = new Random();
	private static final int BOARD = 8;

	int nextState, pausedState, imageNumber, loadProgress;
	/**
	 * rawImageSize is 160 × 160 bytes of palette indices, split into 4 × 4 pieces of 40 × 40; a 56
	 * × 56 cell fits a piece plus a tab of 8 on each side.
	 */
	int rawImageSize = 25600, tabSize = 8, pieceWidth = 40, pieceHeight = 40;
	int maxPieceWidth = 40, maxPieceHeight = 40, pieceCount = 16, rows = 4, columns = 4;
	int imageWidth = 160, imageHeight = 160, cellWidth = 56, cellHeight = 56;
	boolean loading, ready, timerCancelled, soundSuspended, buildingImages, imagesReady;
	byte[] rawImage, palette, narrowMask, middleMask, wideMask, mask;
	String narrowMaskPath = "/data/narrow.msk", middleMaskPath = "/data/middle.msk",
			wideMaskPath = "/data/wide.msk";
	int[][] pieceShapes;
	Image[] pieceImages;
	SoundManager sound;
	/**
	 * board[i] is the piece shown in cell i; solved means board[i] == i in every cell.
	 */
	int[] board;
	int cursor, picked, moves, menuItem, heldKey, heldTicks;
	private PuzzleMIDlet midlet;

	static {
		for (int s = 0; s < 16; s++) {
			pieceOffsets[s] = new int[] {s & 1, s >> 1 & 1};
		}
	}

	PuzzleEngine(PuzzleMIDlet m) {
		midlet = m;
	}

	static int random(int min, int max) {
		return min + rnd.nextInt(max - min + 1);
	}

	private static int musicRange(int s) {
		// Range 0 is silent (states below 2 and pause 106), range 1 covers menus and loading, and
		// range 2 covers the board states from 100 up.
		return s < 2 || s == 106 ? 0 : s < 100 ? 1 : 2;
	}

	public void setState(int s) {
		// Music changes only when the range changes and sound is on: 31 to 51 keeps the menu
		// track, 51 to 102 switches to sound.loopState, and 104 to 106 stops all.
		int range = musicRange(state);
		state = s;
		if (s == 31 || s == 81) {
			menuItem = 0;
		}
		if (s < 2) {
			new AutoAdvanceTimer(this).start();
		}
		if (musicRange(s) != range && settings[1] == 2) {
			if (musicRange(s) == 0) {
				sound.stopAll();
			} else {
				sound.playSound(s < 100 ? 0 : sound.loopState);
			}
		}
	}

	public void changeState(int next, boolean threaded) {
		// nextState must be set before the ActionThread is built; threaded runs it on a new
		// thread, otherwise it runs on the caller's thread.
		nextState = next;
		ActionThread action = new ActionThread(this);
		if (threaded) {
			action.start();
		} else {
			action.run();
		}
	}

	public void loadMainResources() {
		sound = new SoundManager();
	}

	public void loadGameResources() {
		imageNumber = settings[0];
		// Shape bits are 1 left knob, 2 top knob, 4 right knob, 8 bottom knob. Border sides never
		// get knobs, and each shared edge gets exactly one: a piece takes a left knob only if its
		// left neighbour has no right knob, so a neighbour shape with bit 4 leaves a notch here.
		// The loop order fills the neighbours to the left and above first.
		pieceShapes = new int[columns][rows];
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				int s = 0;
				if (x > 0 && (pieceShapes[x - 1][y] & 4) == 0) s |= 1;
				if (y > 0 && (pieceShapes[x][y - 1] & 8) == 0) s |= 2;
				if (x < columns - 1 && random(0, 1) == 1) s |= 4;
				if (y < rows - 1 && random(0, 1) == 1) s |= 8;
				pieceShapes[x][y] = s;
			}
		}
		loadProgress = 0;
		imagesReady = false;
		buildingImages = true;
		new ImageLoader(this).start();
	}

	public byte[] readResource(String path, int size) {
		byte[] data = new byte[size];
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
			in.readFully(data);
			in.close();
		} catch (IOException e) {
		}
		return data;
	}

	// Mask sheets, 1 inside the piece, t = tabSize, m = pieceHeight - 2t. Each starts with
	// bands of t rows: 0 flat/out core edge, 1 top notch, 2 bottom notch, 3 knob above,
	// 4 knob below; then strips of m rows for the (left, right) sides:
	// narrow (core at 0): bands, (flat,in) (in,flat) (in,in);
	// middle (width + t): bands with core at t, bands with core at 0,
	//   (out,flat) (out,in) (flat,out) (in,out);
	// wide (width + 2t, core at t): bands, (out,out).
	public void buildMask(int shape, int x, int y) {
		// m is the side strip height between the top and bottom edge bands: 40 - 16 = 24.
		int t = tabSize, m = pieceHeight - 2 * t, row = 0;
		boolean left = (shape & 1) != 0, right = (shape & 4) != 0;
		// a and b are 1 for an interior left or right side, where a side without a knob is a notch
		// instead of flat.
		int a = x == 0 ? 0 : 1, b = x == columns - 1 ? 0 : 1;
		int w = pieceWidth + (left ? t : 0) + (right ? t : 0);
		int bands = !left && right ? 5 * t : 0;
		// First row of the side strip, after one or two band sets; e.g. shape 12 in column 0 uses
		// the middle sheet, 10t + m(2 + 0) = 80 + 48 = 128, the (flat, out) strip.
		int strip = (left == right ? 5 * t : 10 * t)
				+ m * (left ? (right ? 0 : b) : right ? 2 + a : 2 * a + b - 1);
		byte[] sheet = left ? (right ? wideMask : middleMask) : right ? middleMask : narrowMask;
		mask = new byte[cellWidth * cellHeight];
		// Rows stack from the top: the knob-above band if any, the top edge band (notch band 1
		// only on an interior top without a knob), the strip, the bottom edge band (notch band 2
		// likewise), then the knob-below band if any. Unreached bytes of the new 56 × 56 mask stay
		// 0.
		if ((shape & 2) != 0) row = copyRows(sheet, w, bands + 3 * t, t, row);
		row = copyRows(sheet, w, bands + (y > 0 && (shape & 2) == 0 ? t : 0), t, row);
		row = copyRows(sheet, w, strip, m, row);
		row = copyRows(sheet, w, bands + (y < rows - 1 && (shape & 8) == 0 ? 2 * t : 0), t, row);
		if ((shape & 8) != 0) copyRows(sheet, w, bands + 4 * t, t, row);
	}

	private int copyRows(byte[] sheet, int w, int from, int count, int row) {
		for (int i = 0; i < count; i++) {
			System.arraycopy(sheet, (from + i) * w, mask, (row + i) * cellWidth, w);
		}
		return row + count;
	}

	/**
	 * Positions off the source get fill, including negative ones from knobs past the picture edge,
	 * and so do mask zeros and positions past the mask.
	 */
	static byte[] cutRegion(byte[] src, int srcW, int srcH, int x, int y, byte[] mask,
			int maskW, int maskH, int w, int h, byte fill) {
		byte[] out = new byte[w * h];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int sx = x + i, sy = y + j;
				boolean inside = sx >= 0 && sy >= 0 && sx < srcW && sy < srcH
						&& i < maskW && j < maskH && mask[j * maskW + i] != 0;
				out[j * w + i] = inside ? src[sy * srcW + sx] : fill;
			}
		}
		return out;
	}

	static byte[] encodeImage(byte[] pixels, int w, int h, byte[] palette, int transparent) {
		// Each row is led by one filter byte 0: 300 × 230 pixels become 301 × 230 = 69230 bytes.
		byte[] raw = new byte[(w + 1) * h];
		for (int y = 0; y < h; y++) {
			System.arraycopy(pixels, y * w, raw, y * (w + 1) + 1, w);
		}
		// These are the Adler-32 sums, reduced mod 65521 on every byte so they stay small enough
		// never to overflow.
		int a = 1, b = 0, i = 0;
		for (int k = 0; k < raw.length; k++) {
			a = (a + (raw[k] & 0xff)) % 65521;
			b = (b + a) % 65521;
		}
		ByteArrayOutputStream zlib = new ByteArrayOutputStream();
		// The zlib header is 0x78 0x01: deflate, and 0x7801 = 31 × 991 passes the header check.
		zlib.write(0x78);
		zlib.write(1);
		do {
			// Stored blocks hold at most 65535 bytes, so 69230 bytes go out as 65535 then 3695,
			// with only the last flagged final; the length and its complement are little-endian.
			int n = Math.min(65535, raw.length - i);
			zlib.write(i + n == raw.length ? 1 : 0);
			zlib.write(n);
			zlib.write(n >> 8);
			zlib.write(~n);
			zlib.write(~n >> 8);
			zlib.write(raw, i, n);
			i += n;
		} while (i < raw.length);
		putInt(zlib, b << 16 | a);
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		putInt(header, w);
		putInt(header, h);
		header.write(8);
		header.write(3);
		header.write(new byte[3], 0, 3);
		// Indices below transparent get alpha 255 and the transparent index gets 0; higher indices
		// are omitted, which PNG treats as opaque.
		byte[] alpha = new byte[transparent + 1];
		for (int k = 0; k < transparent; k++) {
			alpha[k] = (byte) 0xff;
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10}, 0, 8);
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "PLTE", palette);
		chunk(png, "tRNS", alpha);
		chunk(png, "IDAT", zlib.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void putInt(ByteArrayOutputStream out, int v) {
		for (int s = 24; s >= 0; s -= 8) {
			out.write(v >> s);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] name = type.getBytes();
		putInt(out, data.length);
		out.write(name, 0, 4);
		out.write(data, 0, data.length);
		putInt(out, ~crc(crc(-1, name), data));
	}

	private static int crc(int c, byte[] data) {
		for (int i = 0; i < data.length; i++) {
			c ^= data[i] & 0xff;
			for (int k = 0; k < 8; k++) {
				// Reflected CRC-32 step: -(c & 1) is all ones only when the low bit is set, so the
				// polynomial is applied only then.
				c = c >>> 1 ^ (0xedb88320 & -(c & 1));
			}
		}
		return c;
	}

	public void resetBoard() {
		board = new int[pieceCount];
		for (int i = 0; i < pieceCount; i++) {
			board[i] = i;
		}
		cursor = 0;
		picked = -1;
		moves = 0;
	}

	public void shuffleBoard() {
		do {
			// Fisher–Yates shuffle, repeated until the order differs from solved.
			for (int i = pieceCount - 1; i > 0; i--) {
				swap(i, random(0, i));
			}
		} while (solved());
	}

	private void swap(int i, int j) {
		int p = board[i];
		board[i] = board[j];
		board[j] = p;
	}

	private boolean solved() {
		for (int i = 0; i < pieceCount; i++) {
			if (board[i] != i) {
				return false;
			}
		}
		return true;
	}

	public void startBoard(boolean preview) {
		nextState = preview ? 105 : 103;
	}

	private void moveCursor(int key) {
		if (key == -1 && cursor >= columns) cursor -= columns;
		if (key == -2 && cursor < pieceCount - columns) cursor += columns;
		if (key == -3 && cursor % columns > 0) cursor--;
		if (key == -4 && cursor % columns < columns - 1) cursor++;
	}

	public void tick() {
		if (state == 51 && imagesReady) {
			changeState(102, false);
		}
		// A held arrow moves once on press, then on every tick from the fourth on, until
		// keyReleased clears heldKey.
		if ((state == 103 || state == 104) && heldKey != 0 && ++heldTicks > 3) {
			moveCursor(heldKey);
		}
	}

	public void keyReleased(int key) {
		heldKey = 0;
	}

	public void keyPressed(int key) {
		// Keys are dropped during a load and until draw has set ready.
		if (loading || !ready) {
			return;
		}
		switch (state) {
		case 0: case 1:
			timerCancelled = true;
			changeState(31, true);
			break;
		case 31: case 81:
			// The main menu has 4 items and the in-game menu 2; adding n - 1 wraps upward, e.g.
			// from 0, (0 + 3) % 4 = 3.
			int n = state == 31 ? 4 : 2;
			if (key == -1) menuItem = (menuItem + n - 1) % n;
			if (key == -2) menuItem = (menuItem + 1) % n;
			if (key == -5) selectMenuItem();
			break;
		case 103: case 104:
			if (key == -7) {
				// Saving 103 or 104 lets Continue return with a picked piece still held.
				pausedState = state;
				setState(81);
			} else if (key == -5 && state == 103) {
				picked = cursor;
				setState(104);
			} else if (key == -5) {
				swap(picked, cursor);
				if (picked != cursor) moves++;
				boolean done = solved();
				if (done && settings[1] == 2) sound.playSound(9);
				setState(done ? 105 : 103);
			} else {
				heldKey = key;
				heldTicks = 0;
				moveCursor(key);
			}
			break;
		case 105:
			// With no moves made, select leaves the preview through state 107; after moves it goes
			// to the main menu.
			if (key == -5 && moves > 0) {
				setState(31);
			} else if (key == -5) {
				changeState(107, false);
			}
			break;
		case 106:
			setState(pausedState);
			break;
		}
	}

	private void selectMenuItem() {
		if (state == 81) {
			setState(menuItem == 0 ? pausedState : 31);
		} else if (menuItem == 0) {
			changeState(51, true);
		} else if (menuItem == 1) {
			settings[0] = settings[0] % 2 + 1;
		} else if (menuItem == 2) {
			settings[1] = 3 - settings[1];
			if (settings[1] == 2) {
				sound.playSound(0);
			} else {
				sound.stopAll();
			}
		} else {
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
		}
	}

	private static void text(Graphics g, String s, int y) {
		g.drawString(s, 88, y, Graphics.TOP | Graphics.HCENTER);
	}

	public void draw(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.setColor(0xffffff);
		switch (state) {
		case 0:
			text(g, "JIGSAW PUZZLE", 90);
			break;
		case 1:
			text(g, "Swap the pieces", 80);
			text(g, "back into place", 100);
			break;
		case 31: case 81:
			String[] items = state == 81 ? new String[] {"Continue", "Main menu"}
					: new String[] {"Start", "Picture " + settings[0],
							settings[1] == 2 ? "Sound on" : "Sound off", "Exit"};
			for (int i = 0; i < items.length; i++) {
				if (i == menuItem) {
					g.setColor(0x3060c0);
					g.fillRect(28, 50 + 26 * i, 120, 22);
					g.setColor(0xffffff);
				}
				text(g, items[i], 53 + 26 * i);
			}
			break;
		case 51:
			text(g, "Loading", 80);
			g.drawRect(28, 100, 120, 10);
			// Multiplying first keeps the fraction under integer division: 8 of 16 gives 960 / 16
			// = 60 px.
			g.fillRect(28, 100, 120 * loadProgress / pieceCount, 10);
			break;
		case 106:
			text(g, "Paused", 90);
			break;
		default:
			drawBoard(g);
		}
		if (!loading) {
			ready = true;
		}
	}

	private void drawBoard(Graphics g) {
		for (int i = 0; i < pieceCount; i++) {
			int p = board[i], s = pieceShapes[p % columns][p / columns];
			// The piece's home shape sets the shift; e.g. cell 5 holding a left-knob piece draws
			// at x = 8 + 40 - 8 = 40, so the core fills the cell.
			g.drawImage(pieceImages[p], BOARD + i % columns * pieceWidth - pieceOffsets[s][0] * tabSize,
					BOARD + i / columns * pieceHeight - pieceOffsets[s][1] * tabSize,
					Graphics.TOP | Graphics.LEFT);
		}
		if (state == 105) {
			text(g, moves > 0 ? "Solved in " + moves + " moves" : "Press select", 182);
			return;
		}
		g.drawString("Moves " + moves, 2, 182, Graphics.TOP | Graphics.LEFT);
		g.drawString("Menu", 174, 182, Graphics.TOP | Graphics.RIGHT);
		if (state == 104) {
			markCell(g, picked, 0xff4040);
		}
		markCell(g, cursor, 0xffff00);
	}

	private void markCell(Graphics g, int cell, int colour) {
		g.setColor(colour);
		g.drawRect(BOARD + cell % columns * pieceWidth + 1, BOARD + cell / columns * pieceHeight + 1,
				pieceWidth - 3, pieceHeight - 3);
	}
}
