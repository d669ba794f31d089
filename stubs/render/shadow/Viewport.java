// Stand-in for jPCT-AE (3-D engine, not served here): how far the viewport is shifted, as a fraction of the screen.
package render.shadow;

public class Viewport {
    public static float shiftX = 0f;
    public static float shiftY = 0f;
}
