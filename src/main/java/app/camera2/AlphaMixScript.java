/*
 * Blends one image allocation onto another through a bitmap: out's pixels are read first, then
 * in's, the mix is computed in int arrays, and the result is written back into out. Both
 * allocations must have in's width and height, and alpha stays as set between calls.
 */
package app.camera2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Mixes an image allocation over another at one alpha (0 to 255): out = in * alpha + out * (255 - alpha),
 * channel by channel. Mixed over itself an image stays as it is.
 */
public class AlphaMixScript {
    public RenderScript renderScript;
    public int alpha = 255;

    public AlphaMixScript(RenderScript renderScript) {
        this.renderScript = renderScript;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void applyAlpha(Allocation in, Allocation out) {
        int width = in.getType().getX();
        int height = in.getType().getY();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        int[] under = new int[width * height];
        out.copyTo(bitmap);
        bitmap.getPixels(under, 0, width, 0, 0, width, height);
        in.copyTo(bitmap);
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // All four bytes are mixed, the alpha channel included. Example at alpha 128: in 200 over
        // out 100 gives (200*128+100*127)/255 = 150.
        for (int i = 0; i < pixels.length; i++) {
            int mixed = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                int channel = ((pixels[i] >>> shift & 0xFF) * alpha + (under[i] >>> shift & 0xFF) * (255 - alpha)) / 255;
                mixed |= channel << shift;
            }
            pixels[i] = mixed;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        out.copyFrom(bitmap);
        bitmap.recycle();
    }
}
