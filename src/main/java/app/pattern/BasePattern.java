package app.pattern;

import java.util.ArrayList;
import java.util.List;

import app.colorwheel.Dot;

/**
 * Clase abstracta para los patrones de renderizado.
 */
public abstract class BasePattern implements Renderer {
    public RenderState state;
    public List<Dot> points = new ArrayList<>();

    // Cantidad de puntos de tamaño "gap" que caben en la circunferencia de radio "radius".
    public int countPoints(float radius, float gap) {
        final double d = 3.063052912151454;
        return Math.max(1, (int) ((d / Math.asin(gap / radius)) + 0.5));
    }

    public List<Dot> getPoints() {
        return points;
    }
}
