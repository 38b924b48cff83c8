/*
 * Checks piece cutting end to end on picture 2: every opaque pixel of the 16 piece images must
 * match the picture's palette colour at its home spot, and each picture pixel must be covered
 * exactly once. Also checks the PNG encoder against ImageIO and CRC32, mask samples at knobs,
 * notches and flat borders, and cutRegion's fill.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PiecesTest extends MidletTest {
	@Test
	public void startCutsPiecesThatTileTheChosenPicture() throws Exception {
		// Down and select flip the picture, then up and select pick Start.
		press(-2, -5, -1, -5);
		await(105);
		byte[] raw = engine.readResource("/data/02.raw", 25600), palette = engine.readResource("/data/02.p", 768);
		int[] covered = new int[25600], rgb = new int[56 * 56];
		for (int p = 0; p < 16; p++) {
			Image image = engine.pieceImages[p];
			assertEquals(56, image.getWidth());
			assertEquals(56, image.getHeight());
			image.getRGB(rgb, 0, 56, 0, 0, 56, 56);
			int[] offset = PuzzleEngine.pieceOffsets[engine.pieceShapes[p % 4][p / 4]];
			for (int i = 0; i < rgb.length; i++) {
				if (rgb[i] >>> 24 != 0) {
					// Maps image pixel i back to the picture: the piece origin minus tabSize on
					// each knobbed side, plus the pixel's column and row within the 56-wide image.
					int at = (p / 4 * 40 - offset[1] * 8 + i / 56) * 160 + p % 4 * 40 - offset[0] * 8 + i % 56;
					assertEquals(colour(palette, raw[at]), rgb[i] & 0xffffff);
					covered[at]++;
				}
			}
		}
		// A count of exactly one means the pieces neither overlap nor leave gaps.
		for (int count : covered) assertEquals(1, count);
	}

	static int colour(byte[] palette, byte index) {
		int k = (index & 0xff) * 3;
		return (palette[k] & 0xff) << 16 | (palette[k + 1] & 0xff) << 8 | palette[k + 2] & 0xff;
	}

	@Test
	public void encodedPngHasPaletteColoursATransparentIndexAndValidChecksums() throws Exception {
		byte[] palette = new byte[768], pixels = new byte[300 * 230];
		for (int i = 0; i < palette.length; i++) palette[i] = (byte) (i * 7);
		for (int i = 0; i < pixels.length; i++) pixels[i] = (byte) (i % 253);
		// 300 × 230 gives 69230 raw bytes, more than one stored block, with index 9 transparent.
		byte[] png = PuzzleEngine.encodeImage(pixels, 300, 230, palette, 9);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		for (int i = 0; i < pixels.length; i++) {
			int argb = image.getRGB(i % 300, i / 300);
			assertEquals(pixels[i] == 9 ? 0 : 0xff000000 | colour(palette, pixels[i]), pixels[i] == 9 ? argb >>> 24 : argb);
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(png, 8, png.length - 8));
		while (in.available() > 0) {
			// Each chunk's CRC covers its 4-byte type plus data, hence length + 4.
			byte[] chunk = new byte[in.readInt() + 4];
			in.readFully(chunk);
			CRC32 crc = new CRC32();
			crc.update(chunk);
			assertEquals(crc.getValue(), in.readInt() & 0xffffffffL);
		}
	}

	@Test
	public void masksHaveKnobsOutNotchesInAndFlatBorders() {
		PuzzleEngine e = new PuzzleEngine(null);
		// Sheet sizes are narrow 40 × 112 (5·8 + 3·24 rows), middle 48 × 176 and wide 56 × 64.
		e.narrowMask = e.readResource(e.narrowMaskPath, 4480);
		e.middleMask = e.readResource(e.middleMaskPath, 8448);
		e.wideMask = e.readResource(e.wideMaskPath, 3584);
		// shape, column, row, then x, y, inside: a corner, a top edge and an inner piece
		int[][] cases = {
			{12, 0, 0, 0, 0, 1, 47, 20, 1, 48, 20, 0, 20, 47, 1, 20, 48, 0},
			{1, 1, 0, 0, 20, 1, 0, 5, 0, 47, 20, 0, 47, 5, 1, 28, 39, 0, 10, 39, 1, 28, 0, 1},
			{6, 1, 1, 20, 0, 1, 5, 0, 0, 0, 28, 0, 0, 10, 1, 47, 28, 1, 20, 47, 0, 5, 47, 1}};
		for (int[] c : cases) {
			e.buildMask(c[0], c[1], c[2]);
			for (int i = 3; i < c.length; i += 3) {
				assertEquals(c[i + 2], e.mask[c[i + 1] * 56 + c[i]]);
			}
		}
	}

	@Test
	public void cutRegionFillsOutsideTheSourceAndTheMask() {
		byte[] out = PuzzleEngine.cutRegion(new byte[] {1, 2, 3, 4}, 2, 2, 0, 0,
				new byte[] {1, 1, 1, 1, 0, 1}, 3, 2, 3, 2, (byte) 9);
		// Column 2 lies outside the 2 × 2 source and mask entry (1, 1) is 0, so those take the
		// fill 9.
		assertArrayEquals(new byte[] {1, 2, 9, 3, 9, 9}, out);
	}
}
