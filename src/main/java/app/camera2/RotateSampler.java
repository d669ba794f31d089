/*
 * Rotates and rescales the source image into out by nearest-neighbour sampling. run copies the
 * source (width by height, set beforehand) into an int array and maps each output pixel inside the
 * launch options' range back to one source pixel. It then copies the whole result into out, and
 * output pixels outside that range stay 0.
 */
package app.camera2;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;

/**
 * Samples a source image, turned by the camera's angle (0, 90, 180 or 270 degrees clockwise), into
 * the output's size; offset moves the sampling along the source's rows.
 */
public class RotateSampler {
    public RenderScript renderScript;
    public int rotation;
    public int offset;
    public Allocation source;
    public int width;
    public int height;

    public RotateSampler(RenderScript renderScript) {
        this.renderScript = renderScript;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSource(Allocation source) {
        this.source = source;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void run(Allocation in, Allocation out, Script.LaunchOptions options) {
        Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        source.copyTo(src);
        int[] srcPixels = new int[width * height];
        src.getPixels(srcPixels, 0, width, 0, 0, width, height);
        int outWidth = out.getType().getX();
        int outHeight = out.getType().getY();
        int[] outPixels = new int[outWidth * outHeight];
        boolean turned = rotation == 90 || rotation == 270;
        // Size of the source once turned
        int turnedWidth = turned ? height : width;
        int turnedHeight = turned ? width : height;
        // The bounds are clipped to out's size, so options wider than out cannot index past the
        // array.
        for (int y = options.getYStart(); y < Math.min(options.getYEnd(), outHeight); y++) {
            for (int x = options.getXStart(); x < Math.min(options.getXEnd(), outWidth); x++) {
                // tx and ty scale the output position into the turned image's size, rounding down.
                int tx = x * turnedWidth / outWidth;
                int ty = y * turnedHeight / outHeight;
                int sx, sy;
                // Example at 90 degrees with a 4x3 source: output (0,0) reads source (0,2), so the
                // bottom-left of the source becomes the top-left, a clockwise turn.
                if (rotation == 90) {
                    sx = ty;
                    sy = height - 1 - tx;
                } else if (rotation == 180) {
                    sx = width - 1 - tx;
                    sy = height - 1 - ty;
                } else if (rotation == 270) {
                    sx = width - 1 - ty;
                    sy = tx;
                } else {
                    sx = tx;
                    sy = ty;
                }
                // The offset shifts only the source row and is clamped to the first and last rows,
                // so edge rows repeat instead of indexing out of range.
                sy = Math.min(height - 1, Math.max(0, sy + offset));
                outPixels[y * outWidth + x] = srcPixels[sy * width + sx];
            }
        }
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        result.setPixels(outPixels, 0, outWidth, 0, 0, outWidth, outHeight);
        out.copyFrom(result);
        src.recycle();
        result.recycle();
    }
}
