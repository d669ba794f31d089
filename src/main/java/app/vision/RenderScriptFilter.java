/*
 * Runs two RenderScript filters. blur applies an intrinsic blur into a cached allocation, then
 * bicubic-resizes that result into the caller's output; sharpen convolves with a 3x3 kernel into a
 * cached bitmap. The allocations, bitmap and scripts are made on the first call and reused, so
 * later calls need the same RenderScript context and inputs of the same type and size.
 */
package app.vision;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.renderscript.ScriptIntrinsicResize;

public class RenderScriptFilter {

    public Allocation blurOutput = null;
    public ScriptIntrinsicBlur blurScript = null;
    public ScriptIntrinsicResize resizeScript = null;
    /**
     * -1 means the radius is not yet computed; blur sets it once from the first bitmap and then
     * keeps it.
     */
    public float radius=-1;


    public void blur(RenderScript rs, Allocation input, Allocation op, Bitmap bmp,int scaleFactor){

        if(radius==-1)
        {
            Bitmap.Config config = bmp.getConfig();
            // The radius grows with the bitmap width relative to the scale factor, clamped to the blur's range
            float k = 2.5f;
            float w = bmp.getWidth();
            // Width 100 with scaleFactor 8 gives 100/8/π*2.5-1.5 ≈ 8.45, while width 1080 with
            // scaleFactor 4 gives about 213, which the next line cuts to 25. The floor keeps the
            // radius above zero, since the intrinsic accepts only 0 < radius <= 25.
            radius = Math.max(0.0001f,w/scaleFactor/(float)Math.PI*k-1.5f);
            radius = Math.min(25f,radius);
          }

        if (blurOutput == null) {
            blurOutput = Allocation.createTyped(rs, input.getType());
        }
        if (blurScript == null) {
            blurScript = ScriptIntrinsicBlur.create(rs, input.getElement());
        }
        blurScript.setRadius(radius);
        blurScript.setInput(input);
        blurScript.forEach(blurOutput);

        if (resizeScript == null) {
            resizeScript = ScriptIntrinsicResize.create(rs);
        }
        resizeScript.setInput(blurOutput);
        resizeScript.forEach_bicubic(op);
    }

    public Bitmap bitmap = null;
    public Allocation bitmapAllocation = null;
    public ScriptIntrinsicConvolve3x3 convolveScript = null;
    public void sharpen(RenderScript rs, Allocation input,int w,int h){
        // The kernel sums to 1 (8 × -0.15 plus 2.2), so flat areas keep their brightness while
        // edges are boosted.
        float gain = 0.15f;
        // This filter is a sharpener.
        float sharpenCoefficients[] = {
                -gain, -gain, -gain,
                -gain, 1+8*gain, -gain,
                -gain, -gain, -gain,
        };
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        if (bitmapAllocation == null) {
            bitmapAllocation = Allocation.createFromBitmap(rs, bitmap);
        }
        if (convolveScript == null) {
            convolveScript =ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
            convolveScript.setCoefficients(sharpenCoefficients);
        }
        convolveScript.setInput(input);
        convolveScript.forEach(bitmapAllocation);
        // Copies the convolution output into bitmap, so it holds the sharpened pixels.
        bitmapAllocation.copyTo(bitmap);
    }
}
