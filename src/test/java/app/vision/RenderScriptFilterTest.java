/*
 * Runs RenderScriptFilter's sharpen and blur on a grey vertical edge, 100 on the left and 200 on
 * the right. Sharpening keeps the flat left side at 100 and pushes the two pixels beside the edge
 * past both levels. Blurring into a half-size output leaves values between the two levels across
 * the edge, rising from left to right.
 */
package app.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenderScriptFilterTest {
    final RenderScript rs = RenderScript.create(RuntimeEnvironment.getApplication());

    /**
     * For width 8 the edge lies between x 3 and 4; all rows are alike.
     */
    static Bitmap edge(int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) for (int y = 0; y < 8; y++) bitmap.setPixel(x, y, x < width / 2 ? Color.rgb(100, 100, 100) : Color.rgb(200, 200, 200));
        return bitmap;
    }

    @Test
    public void sharpenSteepensAnEdgeAndKeepsFlatAreas() {
        RenderScriptFilter filter = new RenderScriptFilter();
        filter.sharpen(rs, Allocation.createFromBitmap(rs, edge(8)), 8, 8);
        assertEquals(100, Color.red(filter.bitmap.getPixel(0, 4)));
        // 45 below 100 on the dark side and 45 above 200 on the bright side, each within 1.
        assertEquals(55, Color.red(filter.bitmap.getPixel(3, 4)), 1);
        assertEquals(245, Color.red(filter.bitmap.getPixel(4, 4)), 1);
    }

    @Test
    public void blurSoftensTheEdgeIntoTheSmallerOutput() {
        Bitmap source = edge(16);
        Bitmap small = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        Allocation output = Allocation.createFromBitmap(rs, small);
        new RenderScriptFilter().blur(rs, Allocation.createFromBitmap(rs, source), output, source, 4);
        output.copyTo(small);
        // Output columns 3 and 4 sit over the source's edge between x 7 and 8.
        int left = Color.red(small.getPixel(3, 2)), right = Color.red(small.getPixel(4, 2));
        assertTrue(left > 100 && left < right && right < 200);
    }
}
