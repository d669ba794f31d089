// Stand-in for jPCT-AE (3-D engine, not served here): a colour.
package com.threed.jpct;

public class RGBColor {
    public final int red;
    public final int green;
    public final int blue;

    public RGBColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getARGB() {
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }
}
