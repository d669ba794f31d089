/*
 * Holds one shadow's radius, offset and blur, plus a private copy of any given Paint, so later
 * changes to the caller's Paint don't reach it.
 */
package app.shadow;

import android.graphics.Paint;

public class ShadowStyle {
    public Paint paint = null;
    public float radius;
    public float dx;
    public float dy;
    public float blur;

    /**
     * A null paint leaves the field null.
     */
    public ShadowStyle(float radius, float dx, float dy, float blur, Paint paint) {
        this.radius = radius;
        this.dx = dx;
        this.dy = dy;
        this.blur = blur;
        if (paint != null)
            this.paint = new Paint(paint);
    }
}
