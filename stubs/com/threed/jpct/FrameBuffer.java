// Stand-in for jPCT-AE (3-D engine, not served here): keeps its pixels, so what is drawn can be read back.
package com.threed.jpct;

import java.util.Arrays;

public class FrameBuffer {
    public final int width;
    public final int height;
    public final float middleX;
    public final float middleY;
    public final int[] pixels;

    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        middleX = width / 2f;
        middleY = height / 2f;
        pixels = new int[width * height];
    }

    public void clear(RGBColor color) {
        Arrays.fill(pixels, color.getARGB());
    }

    public void display() {
    }

    public int[] getPixels() {
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
