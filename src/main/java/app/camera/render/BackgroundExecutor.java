package app.camera.render;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs model work off the camera and UI threads, one task after another.
 */
public class BackgroundExecutor {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
