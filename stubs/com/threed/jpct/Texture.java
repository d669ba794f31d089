// Stand-in for jPCT-AE (3-D engine, not served here): a texture, from a bitmap or bound to an external GL texture; a bitmap's pixels are kept.
package com.threed.jpct;

import android.graphics.Bitmap;

public class Texture {
    public final int width;
    public final int height;
    public int[] pixels;
    public int externalId = -1;
    public int externalTarget;
    public boolean mipmap = true;

    public Texture(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Texture(Bitmap bitmap) {
        this(bitmap.getWidth(), bitmap.getHeight());
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void setExternalId(int id, int target) {
        externalId = id;
        externalTarget = target;
    }

    public void setMipmap(boolean mipmap) {
        this.mipmap = mipmap;
    }
}
