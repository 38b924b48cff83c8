/*
 * Builds the puzzle piece images on a background thread. It first reads the raw image, its
 * 768-byte palette and three edge masks. It then walks the grid row by row, builds a mask for each
 * cell's shape, cuts the padded cell through it and encodes the result as an Image. loadProgress
 * counts pieces as they are made. At the end the large buffers are dropped, imagesReady is set,
 * and loading and buildingImages are cleared.
 */
import javax.microedition.lcdui.Image;

class ImageLoader extends Thread {
    private PuzzleEngine engine;
    ImageLoader(PuzzleEngine engine) {
        this.engine = engine;
    }
    public void run() {     
        int column, row, width, height, i;
        int wx = 0, wy;        
        // The name is "/data/0" followed by the image number, so image 5 reads /data/05.raw with
        // rawImageSize as the expected length.
        engine.rawImage = engine.readResource("/data/" + "0" +
                Integer.toString(engine.imageNumber) + ".raw", engine.rawImageSize);
        engine.palette = engine.readResource("/data/" + "0" +
                Integer.toString(engine.imageNumber) + ".p", 768);
        // Each mask length is a count of tab-height and body-height rows times a width. For
        // example, tabSize 4, pieceHeight 20 and pieceWidth 16 give (20 + 36) * 16 = 896 bytes for
        // the narrow mask.
        engine.narrowMask = engine.readResource(engine.narrowMaskPath, (5*engine.tabSize + 3*
                (engine.pieceHeight - 2*engine.tabSize)) * engine.pieceWidth);
        engine.middleMask = engine.readResource(engine.middleMaskPath, (10*engine.tabSize + 4*
                (engine.pieceHeight - 2*engine.tabSize)) * (engine.pieceWidth + engine.tabSize));
        engine.wideMask= engine.readResource(engine.wideMaskPath, (5*engine.tabSize + 1*
                (engine.pieceHeight - 2*engine.tabSize)) * (engine.pieceWidth + engine.tabSize + engine.tabSize));
        engine.pieceImages = new Image[engine.pieceCount];
        wy = 0;
        i = 0;
        // cut each piece out of the raw image and encode it as an image
        for (row = 0; row < engine.rows; row++) {
            wx = 0;
            for (column = 0; column < engine.columns; column++) {
                engine.loadProgress = i + 1;
                if (engine.imageWidth - wx < engine.maxPieceWidth) { width = engine.imageWidth - wx; }
                else { width = engine.maxPieceWidth; }
                if (engine.imageHeight - wy < engine.maxPieceHeight) { height = engine.imageHeight - wy; }
                else { height = engine.maxPieceHeight; }
                // buildMask must fill engine.mask for this shape before cutRegion reads it, so
                // these two calls stay in this order.
                engine.buildMask(engine.pieceShapes[column][row], column, row);
                // The source origin is moved back by the shape's offset in tab units. For example,
                // an x offset of 1 with tabSize 4 starts the cut 4 pixels left of wx. Every piece
                // is cut into a buffer of cellWidth by cellHeight.
                byte data [] = PuzzleEngine.encodeImage(PuzzleEngine.cutRegion(engine.rawImage, engine.imageWidth, engine.imageHeight,                        
                        wx - PuzzleEngine.pieceOffsets[engine.pieceShapes[column][row]][0] * engine.tabSize,
                        wy - PuzzleEngine.pieceOffsets[engine.pieceShapes[column][row]][1] * engine.tabSize,
                        engine.mask,
                        engine.cellWidth, engine.cellHeight, engine.cellWidth, engine.cellHeight,
                        (byte)0xff),
                        engine.cellWidth, engine.cellHeight, engine.palette, 0xff);
				engine.pieceImages[i] = Image.createImage(data, 0, data.length);
                i++;
                // The grid origin steps by the piece size, while each cut spans the full cell
                // size.
                wx += engine.pieceWidth;
            }
            wy += engine.pieceHeight;
        }
        // Dropping the source buffers lets them be reclaimed once every piece is built;
        // imagesReady is set last, after the flags are cleared.
        engine.rawImage = null;
        engine.palette = null;
        engine.mask = null;
        engine.buildingImages = false;
        engine.loading = false;
        engine.imagesReady = true;
    }
}
