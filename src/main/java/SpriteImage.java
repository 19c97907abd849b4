/*
 * Loads a palette-indexed sprite sheet through a BaseScreen reader, builds or reuses a cached
 * Image, and draws single frames from it. load splits the sheet into equal grid cells, whose
 * positions go in offsetX and offsetY. draw and drawAt clip to one cell and draw the whole image
 * shifted so that cell lands on the target point. With flag 0x10 they instead draw the 4444 pixel
 * copies that splitFrames or splitFramesMirrored build in frames, adding offsets rather than
 * subtracting them. setFrame can route frame numbers through a frameMap row.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteImage {
    /**
     * Entries in offsetX and offsetY: grid cells after load, scaled copies after splitting.
     */
    public int frameCount;

    public int[] offsetX;

    public int[] offsetY;

    public Image image = null;

    public byte palette[];

    public byte rawPixels[];

    public short frames[][] = null;

    public int[] frameWidth;

    public int[] frameHeight;

    /**
     * One cell's size after load; splitFramesMirrored later sets width to a third of the doubled
     * row.
     */
    public int width;

    public int height;

    public int alpha;

    /**
     * Right shift that draw applies to x and y; drawAt takes coordinates as given.
     */
    public int scaleShift = 0;

    /**
     * Incremented by each draw and drawAt call, shared by all instances.
     */
    public static int drawCount = 0;

    public BaseScreen reader;

    public int flags = 0;

    /**
     * -1 disables remapping; otherwise selects the frameMap row used to translate frame numbers.
     */
    public int frameOverride = -1;

    /**
     * frameMap[row][n] is the stored frame drawn for frame number n under that row.
     */
    public byte[][] frameMap;

    public int bitDepth;

    public int x = 0;

    public int y = 0;

    public SpriteImage() {
        image = null;
        frames = null;
    }

    public final void release() {
        image = null;
        frames = null;
    }

    public final void splitFrames(int count) {
        try {
            // Reads the whole image in one pass, then drops the Image so only the pixel copy
            // stays.
            short pixels[] = new short[width * height];
            DirectUtils.getDirectGraphics(image.getGraphics()).getPixels(
                    pixels, 0, width, 0, 0, width, height, 4444);

            image = null;

            System.gc();

            frameCount = count;
            offsetX = new int[frameCount];
            offsetY = new int[frameCount];
            frameWidth = new int[frameCount];
            frameHeight = new int[frameCount];
            frames = new short[frameCount][];

            System.gc();

            // Scale s falls by 256 / count per copy, starting at full size (256). With count 4 and
            // width 32, s runs 256, 192, 128, 64, giving widths 32, 24, 16, 8.
            for (int i = 0, s = 256; i < count; s -= (256 / count)) {
                int w = width * s >> 8;
                int h = height * s >> 8;
                if (w < 1)
                    w = 1;
                if (h < 1)
                    h = 1;

                // Nearest-neighbour thinning: x1 gains 256 per source pixel, and a pixel is kept
                // each time x1 reaches x1step. Scaling 32 to 24 gives x1step 8192 / 24 = 341, so
                // about three of every four columns survive; rows are thinned the same way.
                int x1step = (width << 8) / w;
                int y1step = (height << 8) / h;

                // Centres the copy horizontally and lines its bottom up with the full-size sprite.
                offsetX[i] = width - w >> 1;
                offsetY[i] = height - h;
                frameWidth[i] = w;
                frameHeight[i] = h;

                frames[i] = new short[w * h];
                int offset = 0;
                int x1 = 0;
                int y1 = 0;
                int index2 = 0;

                for (int y = 0; y < height; y++) {
                    y1 += 256;
                    if (y1 >= y1step)
                    {

                        int index3 = offset;
                        for (int x = 0; x < width; x++)
                        {

                            x1 += 256;
                            if (x1 >= x1step)
                            {

                                // Drops any sample beyond the copy's array instead of writing past
                                // it.
                                if (offset < frames[i].length && index2 < pixels.length)
                                {

                                    frames[i][offset] = pixels[index2];
                                }
                                offset++;
                                x1 -= x1step;
                            }
                            index2++;
                        }

                        // Jumps to the next destination row's start, however many columns were
                        // kept.
                        offset = index3 + w;
                        y1 -= y1step;
                    }
                    else
                    {
                        // skipped row
                        index2 += width;
                    }
                }
                System.gc();

                i++;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();

    }

    public final void splitFramesMirrored(int count)
    {
        try {
            int i = 0;

            short[] pixels = new short[(width << 1) * height];
            System.gc();

            DirectGraphics dg = DirectUtils.getDirectGraphics(image.getGraphics());
            // Read into a buffer twice as wide, leaving room for a mirrored copy
            int scanLength = width << 1;
            dg.getPixels(pixels, 0, scanLength, 0, 0, width, height, 4444);

            image = null;

            System.gc();

            // Mirror horizontally the image into the right half
            int offset = 0;
            int index = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    {
                        // Column x of the right half copies column width-1-x of the left, so a
                        // 48-pixel row becomes 96 pixels: the original, then its reverse.
                        pixels[offset + width + x] = pixels[offset + (width - 1 - x)];
                    }
                }

                offset += (width << 1);
            }
            System.gc();

            int textureCount = count * 3;
            this.frameCount = textureCount;
            offsetX = new int[textureCount];
            offsetY = new int[textureCount];
            frameWidth = new int[textureCount];
            frameHeight = new int[textureCount];

            frames = new short[textureCount][];
            // The doubled row is cut into three equal windows. From 48 pixels the new width is 32,
            // with windows at columns 0, 32 and 64, so the middle one spans the seam between
            // original and mirror.
            width = (width << 1) / 3;
            System.gc();

            for (int s = 256; i < count; s -= (256 / count))
            {
                int w = width * s >> 8;
                int h = height * s >> 8;
                if (w < 1)
                    w = 1;
                if (h < 1)
                    h = 1;

                int x1step = (width << 8) / w;
                int y1step = (height << 8) / h;

                // Copies are stored scale by scale with three windows each, so window j at scale i
                // lands at index i * 3 + j.
                for (int j = 0; j < 3; j++)
                {
                    offsetX[index] = width - w >> 1;
                    offsetY[index] = height - h;
                    frameWidth[index] = w;
                    frameHeight[index] = h;

                    frames[index] = new short[w * h];

                    int offset3 = 0;
                    int x1 = 0;
                    int y1 = 0;

                    int j2 = 0;
                    for (int y = 0; y < height; y++)
                    {
                        y1 += 256;

                        if (y1 >= y1step)
                        {
                            // j2 is source row y's start in the doubled buffer, and j * width
                            // selects the window.
                            int offset2 = j2 + j * width;
                            int offset4 = offset3;
                            for (int x = 0; x < width; x++)

                            {
                                x1 += 256;

                                if (x1 >= x1step)
                                {
                                    if (offset3 < frames[index].length &&
                                        offset2 < pixels.length)
                                    {
                                        frames[index][offset3] = pixels[offset2];
                                    }
                                    offset3++;
                                    x1 -= x1step;

                                }
                                offset2++;
                            }
                            offset3 = offset4 + w;
                            y1 -= y1step;
                        }
                        j2 += scanLength;
                    }
                    System.gc();
                    index++;
                }

                i++;
            }

            // Rows are windows and entries are scales: for count 8, row 1 entry 2 gives 1 + 2 * 3
            // = 7. With count 4 each scale is listed twice to fill 8 entries; other counts leave
            // the rows null.
            frameMap = new byte[3][];
            if (count == 8) {
                for (i = 0; i < 3; i++) {
                    frameMap[i] = new byte[8];
                    for (int j = 0; j < 8; j++) {
                        frameMap[i][j] = (byte) (i + j * 3);
                    }
                }
            }

            if (count == 4) {
                for (i = 0; i < 3; i++) {
                    frameMap[i] = new byte[8];
                    for (int j = 0; j < 4; j++) {
                        frameMap[i][j << 1] = (byte) (i + j * 3);
                        frameMap[i][(j << 1) + 1] = (byte) (i + j * 3);
                    }
                }

            }

            System.gc();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static SpriteImage load(int columns, int rows, int resourceId,
            int pId, BaseScreen bs, int flags) throws IOException {
        byte[] pal = null;
        // The shared palette is read before the resource id is checked, so a negative resourceId
        // still reads it.
        if (pId >= 0)
        {
            pal = bs.readBlock(pId);
        }

        if (resourceId < 0) {
            return null;
        }

        SpriteImage si = new SpriteImage();
        si.reader = bs;
        si.flags = flags;

        bs.seekResource(resourceId);
        try {

            // Lengths, width and height are big-endian 16-bit values; palette size, bit depth and
            // alpha are single bytes.
            int headerLength = (bs.readUnsignedByte() << 8)
                    | (bs.readUnsignedByte());

            int dataLength = (bs.readUnsignedByte() << 8)
                    | (bs.readUnsignedByte());
            int paletteSize = bs.readUnsignedByte();

            si.width = (bs.readUnsignedByte() << 8) | (bs.readUnsignedByte());
            si.height = (bs.readUnsignedByte() << 8) | (bs.readUnsignedByte());

            si.bitDepth = bs.readUnsignedByte();
            si.alpha = bs.readUnsignedByte();

            // A header longer than 12 carries its own grid and frame map, replacing the columns
            // and rows arguments.
            if (headerLength > 12) {
                columns = bs.readUnsignedByte();
                rows = bs.readUnsignedByte();

                int mapRows = bs.readUnsignedByte();

                si.frameMap = new byte[mapRows][];
                for (int row = 0; row < mapRows; row++) {
                    si.frameMap[row] = bs.readBytes(
                            bs.readUnsignedByte());
                }
            }

            // Resource id sits in the low 16 bits and palette id in the high 16, so the same
            // pixels with another palette get their own image; pId -1 fills the high half with
            // ones.
            int cacheKey = resourceId & 0x0000ffff | (pId & 0x0000ffff) << 16;

            // Pixel bytes and palette are read and decoded only on a cache miss, and the raw
            // arrays are dropped once the Image exists.
            if ((si.image = bs.getImage(cacheKey)) == null) {
                si.rawPixels = bs.readBytes(dataLength);
                if (pal != null) {
                    si.palette = pal;
                }
                else
                {
                    si.palette = bs.readBytes(paletteSize * 3);
                }

                si.image = BaseScreen.createPngImage(si.width, si.height, si.bitDepth,
                        si.alpha, si.rawPixels, si.palette, flags);

                si.rawPixels = null;
                si.palette = null;

                bs.setImage(cacheKey, si.image);
            }
        }
        catch (Exception ex) {
            // A read failure is printed, and the grid setup below still runs.
            ex.printStackTrace();
        }

        si.frameCount = columns * rows;
        si.offsetX = new int[si.frameCount];
        si.offsetY = new int[si.frameCount];

        // Cells are equal slices: a 64x32 sheet with 4 columns and 2 rows gives 16x16 cells, and
        // frame 5 (row 1, column 1) sits at (16, 16).
        si.width /= columns;
        si.height /= rows;
        int c = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {

                si.offsetX[c] = x * si.width;
                si.offsetY[c++] = y * si.height;
            }
        }

        return si;
    }

    public final void draw(int frame) {
        boolean useFrameMap = frameOverride >= 0;

        boolean transparent = true;
        // The clip admits one cell-sized box at the shifted position; drawImage then places the
        // whole sheet so the wanted cell falls inside it.
        reader.currentGraphics.setClip(x >> this.scaleShift, y >> this.scaleShift, this.width, this.height);
        if (useFrameMap) {
            frame = frameMap[frameOverride][frame];
        }

        // Without flag 0x10 the sheet Image is drawn; with it the split 4444 arrays are drawn,
        // whose offsets are placement offsets and so are added.
        if ((flags & 0x10) == 0) {

            reader.currentGraphics.drawImage(image, (x >> this.scaleShift) - (offsetX[frame]),
                                             (y >> this.scaleShift) - (offsetY[frame]), Graphics.TOP | Graphics.LEFT);
        }
        else {
            reader.directGraphics.drawPixels( frames[frame], transparent,
                                             0, frameWidth[frame], (x >> scaleShift) + offsetX[frame],
                                             (y >> scaleShift) + offsetY[frame], frameWidth[frame],
                                             frameHeight[frame], 0, 4444);

        }
        drawCount++;
    }

    public final void drawAt(int x, int y, int iFrame, int drawFlags) {
        boolean useFrameMap = frameOverride >= 0;

        boolean transparent = true;

        // Unlike draw, returns quietly when neither the image nor the split frames exist.
        if (image == null && frames == null) {
            return;
        }

        // Setting bit 8 in drawFlags leaves the caller's clip in place.
        if ((drawFlags & 8) == 0) {
            reader.currentGraphics.setClip(x, y, this.width, this.height);
        }
        if (useFrameMap) {
            iFrame = frameMap[frameOverride][iFrame];
        }

        if ((flags & 0x10) == 0) {
            reader.currentGraphics.drawImage(image, x - (offsetX[iFrame]), y - (offsetY[iFrame]),
                                             Graphics.TOP | Graphics.LEFT);

        }
        else {
            reader.directGraphics.drawPixels( frames[iFrame], transparent,
                                             0, frameWidth[iFrame], x + offsetX[iFrame],
                                             y + offsetY[iFrame], frameWidth[iFrame], frameHeight[iFrame], 0,
                                             4444);

        }
        drawCount++;
    }

    /**
     * Pass -1 to turn remapping off.
     */
    public final void setFrame(int frame) {
        frameOverride = frame;
    }
}
