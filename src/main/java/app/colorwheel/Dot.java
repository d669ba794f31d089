package app.colorwheel;

import android.graphics.Color;

/**
 * A dot of the colour wheel: where it was drawn and its colour.
 */
public class Dot {
    public float x;
    public float y;
    public final float[] hsv = new float[3];

    public Dot(float x, float y, float[] hsv) {
        update(x, y, hsv);
    }

    public void update(float x, float y, float[] hsv) {
        this.x = x;
        this.y = y;
        System.arraycopy(hsv, 0, this.hsv, 0, 3);
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }
}
