package com.braveno;

import android.graphics.Bitmap;
import android.renderscript.Allocation;

import app.vision.SegmentationModel;

/**
 * A screen that takes camera frames and segments them. The camera controllers hand it frames: a
 * YUV allocation (onAllocationReady) or a bitmap (processFrame); the model reports back through
 * onOutput. beginFrame and endFrame bracket the work on one frame and keep the frame rate.
 */
public abstract class ActivityForCamera extends BaseForAllActivity {
    // Frames per second shown to the user, and the camera's own frame rate
    public double fpsValue = 0.0;
    public double frameRate = 0.0;
    // 1-based index of the preview size in use (0 picks one by itself)
    public int currentSizeIndex = 0;
    public long frameStartNanos = 0;
    public long framesDone = 0;

    public abstract void onCameraReady();

    public abstract void onCameraStopped();

    public abstract void onCameraClosed();

    /** A camera frame is ready in the model's YUV allocation. */
    public abstract void onAllocationReady(SegmentationModel model, Allocation input);

    /** A bitmap frame, turned by orientation degrees, is ready for the model. */
    public abstract void processFrame(SegmentationModel model, boolean isQuantized, Bitmap inputBitmap, Bitmap outputBitmap, int orientation);

    /** The model's answer for the last frame. */
    public abstract void onOutput(int width, int height, float[][] values, float[][][] floats, SegmentationModel model);

    /** The hands-free trigger heard a whistle. */
    public abstract void onWhistleDetected();

    public void drawBitmap(SegmentationModel model, boolean isQuantized, Bitmap inputBitmap, Bitmap outputBitmap, int orientation) {
        processFrame(model, isQuantized, inputBitmap, outputBitmap, orientation);
    }

    public void dispatchFrame(SegmentationModel model, Allocation input) {
        onAllocationReady(model, input);
    }

    public void processFrame(SegmentationModel model, Allocation input) {
        onAllocationReady(model, input);
    }

    public void beginFrame() {
        frameStartNanos = System.nanoTime();
    }

    /** Ends the frame begun last; the shown rate follows the time each frame took. */
    public void endFrame() {
        if (frameStartNanos > 0) {
            long took = System.nanoTime() - frameStartNanos;
            if (took > 0) {
                fpsValue = 1e9 / took;
            }
        }
        onFrameDone();
    }

    public void onFrameDone() {
        framesDone++;
    }

    /** Shows the camera's frame rate. */
    public void updateFps() {
        fpsValue = frameRate;
    }
}
