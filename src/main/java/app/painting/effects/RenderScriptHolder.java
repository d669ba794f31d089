/*
 * Holds a RenderScript instance with its context, an optional blur allocation and a one-element
 * pixel buffer, and refreshes a paint view.
 */
package app.painting.effects;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import com.draletro.elements.PaintView;

public class RenderScriptHolder {

    /// RenderScript
    public RenderScript renderScript;
    /// RenderScript Context
    public Context context;
    /// RenderScript Allocation
    public Allocation blurAllocation = null;

    public int[] pixelBuffer = new int[1];

    public RenderScriptHolder(Context context, RenderScript renderScriptArg) {
        this.renderScript = renderScriptArg;
        this.context = context;
    }

    public void refreshView(PaintView view) {
        // The shared allocation is synced before the redraw, so the view draws its current pixels.
        view.paintAllocation.syncAll(Allocation.USAGE_SHARED);
        view.redrawCanvas();
    }
}
