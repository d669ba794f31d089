package app.pattern;

import android.graphics.Canvas;

/**
 * Clase que almacena el estado del renderizado.
 */
public class RenderState {
    public int ringCount;
    public float maxRadius;
    public float dotRadius;
    /**
     * Used as the HSV value, and alpha is multiplied by 255.
     */
    public float brightness;
    public float gap;
    public Canvas canvas;
    public float alpha;
}
