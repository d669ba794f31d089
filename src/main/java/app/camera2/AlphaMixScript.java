package app.camera2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Writes one alpha (0 to 255) into every pixel of an image allocation.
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
        in.copyTo(bitmap);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0x00FFFFFF) | (alpha << 24);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        out.copyFrom(bitmap);
        bitmap.recycle();
    }
}
