// Stand-in for jPCT-AE (3-D engine, not served here): the shader code's log and its cache-hit count.
package render.shadow;

public class ShaderLog {
    public static int cacheHits = 0;

    public static void log(String message, int level) {
        System.out.println("[shader] " + message);
    }

    public static void cacheHit() {
        cacheHits++;
    }
}
