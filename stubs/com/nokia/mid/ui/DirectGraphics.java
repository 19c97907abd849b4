package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: reads and draws
 * pixels in the 4444 format (4 bits each of alpha, red, green and blue) through MIDP 2.0 calls.
 */
public class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * The image this Graphics draws into, a mutable image or the screen: MicroEmulator's
     * DisplayGraphics hands it out. Its getImage is called by name, as the MIDlet class loader
     * holds a copy of that interface of its own.
     */
    private Image target() {
        try {
            return (Image) graphics.getClass().getMethod("getImage").invoke(graphics);
        } catch (Exception e) {
            throw new IllegalArgumentException("no image behind " + graphics);
        }
    }

    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y,
            int width, int height, int format) {
        // Ignores format and always uses 4444. The Nokia class honours the other formats too.
        Image image = target();
        int[] argb = new int[width * height];
        image.getRGB(argb, 0, width, x, y, width, height);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = argb[row * width + col];
                pixels[offset + row * scanlength + col] = (short) ((c >>> 16 & 0xf000)
                        | (c >>> 12 & 0x0f00) | (c >>> 8 & 0x00f0) | (c >>> 4 & 0x000f));
            }
        }
    }

    /**
     * Draws the part of the pixels that lies in the Graphics' clip and its image: MicroEmulator's
     * drawRGB does neither on its own.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
            int x, int y, int width, int height, int manipulation, int format) {
        // Ignores manipulation and format. The Nokia class flips or rotates as manipulation asks.
        Image image = target();
        int left = Math.max(Math.max(x, graphics.getClipX()), -graphics.getTranslateX());
        int top = Math.max(Math.max(y, graphics.getClipY()), -graphics.getTranslateY());
        int right = Math.min(Math.min(x + width, graphics.getClipX() + graphics.getClipWidth()),
                image.getWidth() - graphics.getTranslateX());
        int bottom = Math.min(Math.min(y + height, graphics.getClipY() + graphics.getClipHeight()),
                image.getHeight() - graphics.getTranslateY());
        if (left >= right || top >= bottom) {
            return;
        }
        int w = right - left;
        int[] argb = new int[w * (bottom - top)];
        for (int row = top; row < bottom; row++) {
            for (int col = left; col < right; col++) {
                int c = pixels[offset + (row - y) * scanlength + col - x];
                // each 4-bit channel n widens to n * 17, so 0xf becomes 0xff
                argb[(row - top) * w + col - left] = (c >> 12 & 0xf) * 17 << 24
                        | (c >> 8 & 0xf) * 17 << 16 | (c >> 4 & 0xf) * 17 << 8 | (c & 0xf) * 17;
            }
        }
        graphics.drawRGB(argb, 0, w, left, top, w, bottom - top, transparency);
    }
}
