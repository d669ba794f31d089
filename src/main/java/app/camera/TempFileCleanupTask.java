package app.camera;

import java.io.File;

import app.ui.ProgressDialogHelper;

/**
 * Cierra el dialogo de progreso y arranca el procesado en un hilo aparte.
 */
public class TempFileCleanupTask implements Runnable {

    public final VideoProcessor owner;


    public TempFileCleanupTask(VideoProcessor cp) {
        owner = cp;
    }

    @Override
    public void run() {
        // Dismissing the dialog and startProcessing both run on a new thread, not on the thread
        // that runs this task.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                File tempFile = new File(owner.maskVideoPath);
                ProgressDialogHelper.getInstance().dismiss();
                owner.startProcessing();
            }
        });
        th.start();
    }
}
