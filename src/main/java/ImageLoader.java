import javax.microedition.lcdui.Image;

class ImageLoader extends Thread {
    private PuzzleEngine c;
    ImageLoader(PuzzleEngine c) {
        this.c = c;
    }
    public void run() {     
        int x1, y1, x2, y2, i;
        int wx = 0, wy;        
        c.rawImage = c.readResource("/data/" + "0" +
                Integer.toString(c.imageNumber) + ".raw", c.rawImageSize);
        c.palette = c.readResource("/data/" + "0" +
                Integer.toString(c.imageNumber) + ".p", 768);
        c.narrowMask = c.readResource(c.narrowMaskPath, (5*c.tabSize + 3*
                (c.pieceHeight - 2*c.tabSize)) * c.pieceWidth);
        c.middleMask = c.readResource(c.middleMaskPath, (10*c.tabSize + 4*
                (c.pieceHeight - 2*c.tabSize)) * (c.pieceWidth + c.tabSize));
        c.wideMask= c.readResource(c.wideMaskPath, (5*c.tabSize + 1*
                (c.pieceHeight - 2*c.tabSize)) * (c.pieceWidth + c.tabSize + c.tabSize));
        c.pieceImages = new Image[c.pieceCount];
        wy = 0;
        i = 0;
        // cut each piece out of the raw image and encode it as an image
        for (y1 = 0; y1 < c.rows; y1++) {
            wx = 0;
            for (x1 = 0; x1 < c.columns; x1++) {
                c.loadProgress = i + 1;
                if (c.imageWidth - wx < c.maxPieceWidth) { x2 = c.imageWidth - wx; }
                else { x2 = c.maxPieceWidth; }
                if (c.imageHeight - wy < c.maxPieceHeight) { y2 = c.imageHeight - wy; }
                else { y2 = c.maxPieceHeight; }
                c.buildMask(c.pieceShapes[x1][y1], x1, y1);
                byte data [] = PuzzleEngine.encodeImage(PuzzleEngine.cutRegion(c.rawImage, c.imageWidth, c.imageHeight,                        
                        wx - PuzzleEngine.pieceOffsets[c.pieceShapes[x1][y1]][0] * c.tabSize,
                        wy - PuzzleEngine.pieceOffsets[c.pieceShapes[x1][y1]][1] * c.tabSize,
                        c.mask,
                        c.cellWidth, c.cellHeight, c.cellWidth, c.cellHeight,
                        (byte)0xff),
                        c.cellWidth, c.cellHeight, c.palette, 0xff);
				c.pieceImages[i] = Image.createImage(data, 0, data.length);
                i++;
                wx += c.pieceWidth;
            }
            wy += c.pieceHeight;
        }
        c.rawImage = null;
        c.palette = null;
        c.mask = null;
        c.buildingImages = false;
        c.loading = false;
        c.imagesReady = true;
    }
}
