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
     * Reads pixels of the image that this Graphics draws into; only a mutable image's Graphics
     * (MicroEmulator's DisplayGraphics) can be read. Its getImage is called by name: the MIDlet
     * class loader holds a copy of that interface of its own.
     */
    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y,
            int width, int height, int format) {
        Image image;
        try {
            image = (Image) graphics.getClass().getMethod("getImage").invoke(graphics);
        } catch (Exception e) {
            throw new IllegalArgumentException("no image behind " + graphics);
        }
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

    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
            int x, int y, int width, int height, int manipulation, int format) {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = pixels[offset + row * scanlength + col];
                // each 4-bit channel n widens to n * 17, so 0xf becomes 0xff
                argb[row * width + col] = (c >> 12 & 0xf) * 17 << 24 | (c >> 8 & 0xf) * 17 << 16
                        | (c >> 4 & 0xf) * 17 << 8 | (c & 0xf) * 17;
            }
        }
        graphics.drawRGB(argb, 0, width, x, y, width, height, transparency);
    }
}
