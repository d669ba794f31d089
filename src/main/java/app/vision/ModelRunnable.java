/*
 * Carries one frame, its timestamp and its allocation together with a model to a background
 * thread. There, run raises that thread's priority to the maximum and hands everything to the
 * activity's processFrame. SegmentationModel.processAsync creates one of these for each frame it
 * submits to BackgroundExecutor.
 */
package app.vision;

import android.graphics.Bitmap;
import android.renderscript.Allocation;

import com.braveno.CameraActivity;

public class ModelRunnable implements Runnable {
    private final SegmentationModel model;
    private final CameraActivity activity;
    private final long timestamp;
    private final Bitmap bitmap;
    private final Allocation allocation;

    public ModelRunnable(SegmentationModel model,
                         final CameraActivity activity,
                         Bitmap bitmap,
                         final long timestamp,
                         final Allocation allocation) {
        this.model = model;
        this.activity = activity;
        this.bitmap = bitmap;
        this.timestamp = timestamp;
        this.allocation = allocation;
    }

    @Override
    public void run() {
        Thread currentThread = Thread.currentThread();
        currentThread.setPriority(Thread.MAX_PRIORITY);
        this.activity.processFrame(model, this.bitmap, this.timestamp, this.allocation);
    }
}
