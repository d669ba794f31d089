/*
 * Adjusts a layer's colours pixel by pixel. The first apply captures the source pixels into
 * original, and every call rebuilds out from that copy with the current settings. Each pixel goes
 * through an optional HSV hue and saturation step, then contrast around 128, brightness, warmth
 * and tint, then the vignette, and is clamped to 0 to 255. setWidth and setHeight must match the
 * allocations before the first apply.
 */
package app.camera2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Colour adjustment of a layer: contrast, brightness, hue, saturation, temperature and tint (0 to
 * 100, 50 leaves the colour as it is) and the vignette (390 none, 190 strongest). Each run starts
 * again from the colours the input held the first time, so the settings never pile up.
 */
public class Convolver {
    public RenderScript renderScript;
    public Allocation input;
    public int width;
    public int height;
    public int contrast = 50;
    public int brightness = 50;
    public int hue = 50;
    public int saturation = 50;
    public int temperature = 50;
    public int tint = 50;
    public int vignette = 390;
    public int[] original;

    public Convolver(RenderScript renderScript) {
        this.renderScript = renderScript;
    }

    public void setInput(Allocation input) {
        this.input = input;
        // Dropping the copy makes the next apply read the new input.
        original = null;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setTint(int tint) {
        this.tint = tint;
    }

    public void setVignette(int vignette) {
        this.vignette = vignette;
    }

    /**
     * Rounds to the nearest whole number and limits it to a byte, so -3.6 gives 0 and 255.4 gives
     * 255.
     */
    static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /** Writes the adjusted colours of the input's original pixels into out. */
    public void apply(Allocation in, Allocation out) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (original == null) {
            (input != null ? input : in).copyTo(bitmap);
            original = new int[width * height];
            bitmap.getPixels(original, 0, width, 0, 0, width, height);
        }
        int[] pixels = new int[original.length];
        // Example: contrast 75 gives a factor of 1.5 and brightness 60 a shift of +20, so red 200
        // becomes (200-128)*1.5+128+20 = 256, clamped to 255.
        float contrastFactor = contrast / 50f;
        float brightnessShift = (brightness - 50) * 2f;
        float saturationFactor = saturation / 50f;
        // Hue 0 to 100 spans -180 to +180 degrees. Temperature and tint move colours by up to 40
        // levels either way, with warmth adding to red and taking from blue.
        float hueShift = (hue - 50) * 3.6f;
        float warmth = (temperature - 50) * 0.8f;
        float green = (tint - 50) * 0.8f;
        // Example: vignette 195 gives start 0.5. Pixels nearer the centre than that are unchanged,
        // at distance 0.75 they are halved, and at the corners they turn black.
        float start = Math.min(vignette, 390) / 390f;
        float[] hsv = new float[3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = original[y * width + x];
                // At the neutral 50 for both, this skips the HSV round trip.
                if (hueShift != 0 || saturationFactor != 1) {
                    Color.colorToHSV(color, hsv);
                    hsv[0] = (hsv[0] + hueShift + 360) % 360;
                    hsv[1] = Math.min(1f, hsv[1] * saturationFactor);
                    color = Color.HSVToColor(Color.alpha(color), hsv);
                }
                float r = (Color.red(color) - 128) * contrastFactor + 128 + brightnessShift + warmth;
                float g = (Color.green(color) - 128) * contrastFactor + 128 + brightnessShift + green;
                float b = (Color.blue(color) - 128) * contrastFactor + 128 + brightnessShift - warmth;
                if (start < 1) {
                    // Distance from the centre, 1 at the corners
                    float dx = (x - width / 2f) / (width / 2f), dy = (y - height / 2f) / (height / 2f);
                    float distance = (float) Math.sqrt((dx * dx + dy * dy) / 2);
                    float dark = 1 - Math.max(0, Math.min(1, (distance - start) / (1 - start)));
                    r *= dark;
                    g *= dark;
                    b *= dark;
                }
                pixels[y * width + x] = Color.argb(Color.alpha(color), clamp(r), clamp(g), clamp(b));
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        out.copyFrom(bitmap);
        bitmap.recycle();
    }
}
