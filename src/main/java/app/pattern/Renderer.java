package app.pattern;

/**
 * Interfaz principal para los renderizadores.
 */
public interface Renderer {
    /**
     * Both patterns paint one full frame onto state.canvas in this call.
     */
    void draw();
}
