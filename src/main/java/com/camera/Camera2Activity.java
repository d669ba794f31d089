/*
 * Shows a live front-camera preview by converting each YUV frame to a bitmap with RenderScript and
 * putting it in an ImageView. onResume starts a background handler thread and then either requests
 * permission or calls openCamera, which picks the lens, sizes the preview, builds a
 * PreviewProcessor and opens the device with stateCallback. onOpened then runs
 * createPreviewSession, whose configured session repeats a preview request into the processor's
 * input surface. cameraOpenLock holds its single permit from the start of an open until a callback
 * or error path returns it, so onPause waits for any pending open before closing the device and
 * stopping the thread.
 */
package com.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.Toast;

import com.braveno.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.ui.Toaster;

@SuppressLint("NewApi")
@SuppressWarnings("all")
public class Camera2Activity extends Activity {
    /**
     * Maps display rotation to the degrees configureTransform rotates by; for example, ROTATION_0
     * gives 90 and ROTATION_90 gives 0.
     */
    public static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        String[] requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
        new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public Size previewSize;
    public CaptureRequest.Builder requestBuilder;
    public Handler backgroundHandler;
    public HandlerThread backgroundThread;
    public boolean surfaceReady;
    public String cameraId;
    public PreviewProcessor processor;
    /**
     * Holds one permit. openCamera takes it, and it is given back by onOpened, by onDisconnected
     * or onError while no device is set, or by openCamera's catch paths. onPause takes it to wait
     * out a pending open.
     */
    public Semaphore cameraOpenLock = new Semaphore(1);
    /**
     * Null until onOpened and after any close; the callbacks test it to tell whether an open is
     * still pending.
     */
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public RenderScript renderScript;
    /**
     * Runs on backgroundHandler's thread, since that handler is passed to
     * CameraManager.openCamera.
     */
    public CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice cd) {
            cameraDevice = cd;
            // The permit is returned only after the session is requested, so onPause can't close
            // the device while createPreviewSession is using it.
            createPreviewSession();
            cameraOpenLock.release();
        }

        @Override
        public void onDisconnected(CameraDevice cd) {
            // The permit is held only while the open is pending, before onOpened set the device.
            if (cameraDevice == null) cameraOpenLock.release();
            cd.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cd, int error) {
            if (cameraDevice == null) cameraOpenLock.release();
            cd.close();
            cameraDevice = null;

            Activity activity = getActivity();
            if (activity != null) {
                // A camera error ends the screen.
                activity.finish();
            }
        }
    };

    public Camera2Activity() {
        // Texture listeners are created here but not attached to any view
        new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                openCamera();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        };
        new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                configureTransform(i, i1);
                surfaceReady = true;
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                surfaceReady = false;
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                configureTransform(width, height);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        };
    }

    /**
     * Returns this activity, so callers get this instance and never null.
     */
    public final Activity getActivity() {
        return this;
    }

    /**
     * Builds a matrix that fits the preview buffer, with its width and height swapped, into the
     * view. It then scales the buffer to cover the view and rotates it by the display's entry in
     * ORIENTATIONS.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int orientation = ORIENTATIONS.get(rotation);
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Width and height are swapped, so a 1920x1080 preview gives a 1080x1920 rectangle.
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        // At ROTATION_90, whose entry is 0, the matrix stays the identity.
        if (0 != orientation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // This is the cover scale: a 1080x1920 view with a 1920x1080 preview gives
            // max(1920/1080, 1080/1920) = 1.78.
            float scale = Math.max(
                    (float) viewHeight / previewSize.getHeight(),
                    (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(orientation, centerX, centerY);
        }
    }

    @SuppressWarnings("MissingPermission")
    public final void openCamera() {
        // No open is started once the activity is finishing.
        if (isFinishing()) return;
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            // Waits up to 2.5 s for the permit. From here the permit stays held until a camera
            // callback or one of the catch paths below returns it.
            if (!cameraOpenLock.tryAcquire(2500, TimeUnit.MILLISECONDS))
                throw new RuntimeException("Time out waiting to lock camera opening.");
            int facing = CameraCharacteristics.LENS_FACING_FRONT;
            // The last front-facing lens listed wins. With none, cameraId keeps its earlier value,
            // and with no value at all the camera counts as not accessible.
            for (String id : cameraManager.getCameraIdList()) {
                // Unboxing the Integer throws NullPointerException when a camera reports no
                // facing; that exception is caught below and the permit is returned.
                int decision = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (decision == facing)
                    cameraId = id;
            }
            if (cameraId == null)
                throw new CameraAccessException(CameraAccessException.CAMERA_ERROR);
            CameraCharacteristics cc = cameraManager.getCameraCharacteristics(cameraId);
            // Uses the first size listed for Allocation output, and the processor's allocations
            // and bitmap are sized to it.
            previewSize = cc
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    .getOutputSizes(Allocation.class)[0];
            // A new RenderScript context is created on each open.
            renderScript = RenderScript.create(this);

            processor = new PreviewProcessor(renderScript, previewSize, this, 120);
            // The callbacks come on the background thread, so onPause, which waits for them on
            // this thread, can't block their delivery.
            cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            // No camera access: show a message and close the screen. No open is pending.
            cameraOpenLock.release();
            Toaster.show(Camera2Activity.this, getResources().getString(R.string.cannotaccesscamera), Toast.LENGTH_SHORT);
            finish();
        } catch (NullPointerException e) {
            // Missing characteristics or a null configuration map land here. The exception is
            // logged and the permit returned, and the screen stays open with no preview.
            e.printStackTrace();
            cameraOpenLock.release();
        } catch (InterruptedException e) {
            // tryAcquire was interrupted, so no permit is held and none is returned.
            throw new RuntimeException("Interrupted while trying to lock camera opening.");
        } catch (SecurityException e) {
            // The original SecurityException is replaced by one with a fixed message.
            throw new SecurityException("No permission to access camera.");
        }
    }

    /**
     * Runs from onOpened on the background thread and needs the processor that openCamera built.
     * It aims a preview request at the processor's input surface and starts that request repeating
     * once the session is configured.
     */
    public final void createPreviewSession() {
        try {
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            List<Surface> surfaceList = new ArrayList<>();
            Surface surface = processor.inputAllocation.getSurface();
            surfaceList.add(surface);
            requestBuilder.addTarget(surface);
            cameraDevice.createCaptureSession(surfaceList, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession ccs) {
                    captureSession = ccs;
                    // The device may have been closed by onPause or a callback before
                    // configuration finished; in that case no request is started.
                    if (null != cameraDevice)
                        try {
                            requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                            // No capture callback is given, so frames reach the app only through
                            // the allocation's buffer listener.
                            captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    Activity activity = getActivity();
                    if (activity != null)
                        Toaster.show(activity, activity.getResources().getString(R.string.cannotaccesscameraapi2), Toast.LENGTH_SHORT);
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to hold the imagecamera2 view that PreviewProcessor looks up.
        setContentView(R.layout.activity_camerados);
    }

    @Override
    public void onPause() {
        try {
            // Blocks while an open is pending, so the device is closed only after any pending open
            // has finished.
            cameraOpenLock.acquire();
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally {
            cameraOpenLock.release();
        }
        // quitSafely lets already queued messages finish. join then waits for the thread to end
        // before the thread and handler are dropped; onResume creates new ones.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The thread starts before openCamera, which hands it the open callbacks.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // The camera opens only once the user has allowed it
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 asks for camera and audio. The answer arrives in
            // onRequestPermissionsResult, which opens the camera.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the camera, is checked, and the request code is ignored. An empty
        // result from a cancelled request, or a denial, ends the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            finish();
        }
    }

    /**
     * Error dialog whose arguments must carry its text under "message"; its OK button finishes the
     * host activity.
     */
    public static class ErrorDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            activity.finish();
                        }
                    })
                    .create();
        }
    }

    /**
     * Receives camera frames through a YUV Allocation surface, converts each one to ARGB in a
     * single shared bitmap, and shows it in the layout's imagecamera2 view.
     */
    public static class PreviewProcessor implements Allocation.OnBufferAvailableListener {
        // YUV->RGB
        public Allocation inputAllocation, outputAllocation;
        public ScriptIntrinsicYuvToRGB yuvConverter;
        public Bitmap outputBitmap;
        public Size size;
        public Camera2Activity owner;
        public ImageView imageView;

        /**
         * Must run after setContentView, because it looks up the image view in owner's layout.
         */
        public PreviewProcessor(RenderScript renderScript, Size size, Camera2Activity owner, int fps) {
            this.size = size;
            this.owner = owner;
            int width = size.getWidth(), height = size.getHeight();
            // The input type matches the preview size and the YUV_420_888 format the camera
            // writes.
            Type yuvType = new Type.Builder(renderScript, Element.YUV(renderScript))
                    .setX(width).setY(height).setYuvFormat(ImageFormat.YUV_420_888).create();
            // USAGE_IO_INPUT makes the allocation a consumer surface that the capture session can
            // target, and USAGE_SCRIPT lets the converter read it.
            inputAllocation = Allocation.createTyped(renderScript, yuvType, Allocation.USAGE_IO_INPUT | Allocation.USAGE_SCRIPT);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputAllocation = Allocation.createFromBitmap(renderScript, outputBitmap);
            // U8_4 gives four bytes per pixel, matching the ARGB_8888 bitmap behind
            // outputAllocation.
            yuvConverter = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
            imageView = owner.findViewById(R.id.imagecamera2);
            inputAllocation.setOnBufferAvailableListener(this);
        }

        @Override
        public void onBufferAvailable(Allocation allocation) {
            // Takes the newest frame into the allocation, with one call per notified buffer.
            inputAllocation.ioReceive();
            yuvConverter.setInput(inputAllocation);
            yuvConverter.forEach(outputAllocation);
            // Copies the converted pixels into outputBitmap's memory.
            outputAllocation.syncAll(Allocation.USAGE_SHARED);
            // The view may only be touched on the UI thread. The same bitmap is reused, so a later
            // frame can overwrite it while the view is showing it.
            owner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(outputBitmap);
                    imageView.invalidate();
                }
            });
        }
    }
}
