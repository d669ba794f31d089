/*
 * Softens a mask and applies it as transparency. run copies the image and the mask set earlier
 * through one bitmap into int arrays, box-averages the mask's red channel, scales each image
 * pixel's alpha by that average and writes the result into out. setWidth, setHeight,
 * setInputAllocation and setMaskAllocation must all be called before run.
 */
package app.camera2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Cuts the input image with a softened mask: the mask's brightness, averaged over a 5x5 square,
 * becomes the alpha of each input pixel.
 */
public class BlurHelper {
    public RenderScript renderScript;
    public int width;
    public int height;
    public Allocation inputAllocation;
    public Allocation maskAllocation;

    public BlurHelper(RenderScript renderScript) {
        this.renderScript = renderScript;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setInputAllocation(Allocation inputAllocation) {
        this.inputAllocation = inputAllocation;
    }

    public void setMaskAllocation(Allocation maskAllocation) {
        this.maskAllocation = maskAllocation;
    }

    public void run(Allocation in, Allocation out) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] image = new int[width * height];
        int[] mask = new int[width * height];
        inputAllocation.copyTo(bitmap);
        bitmap.getPixels(image, 0, width, 0, 0, width, height);
        maskAllocation.copyTo(bitmap);
        bitmap.getPixels(mask, 0, width, 0, 0, width, height);
        int[] result = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sum = 0, count = 0;
                // The window is clipped at the edges, so a corner pixel averages only 3x3 = 9 mask
                // pixels, and count keeps the division right.
                for (int j = Math.max(0, y - 2); j <= Math.min(height - 1, y + 2); j++) {
                    for (int i = Math.max(0, x - 2); i <= Math.min(width - 1, x + 2); i++) {
                        sum += Color.red(mask[j * width + i]);
                        count++;
                    }
                }
                int color = image[y * width + x];
                // The integer maths runs left to right. With alpha 255 under a fully white window
                // of 9, it gives 255*2295/9/255 = 255, so white keeps the pixel and black clears
                // it.
                result[y * width + x] = (color & 0x00FFFFFF) | ((Color.alpha(color) * sum / count / 255) << 24);
            }
        }
        bitmap.setPixels(result, 0, width, 0, 0, width, height);
        out.copyFrom(bitmap);
        bitmap.recycle();
    }
}
