/*
 * Drives a Camera2 device that streams YUV preview frames into a RenderScript allocation and hands
 * each frame to a free segmentation processor. setZoomLevel picks the camera, the stream size and
 * the derived output dimensions, and it takes cameraLock. processWithRenderScript then builds the
 * YuvSurfaceProvider and opens the device, and stateCallback builds the repeating preview request
 * and gives the permit back. startCapture tears down the camera and its background thread, while
 * stopCapture restarts the repeating request with AE and AWB unlocked. Some overrides return data
 * their names do not suggest: getSupportedFocusModes lists resolutions and getSupportedSizes lists
 * white-balance modes.
 */
package app.camera;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import app.vision.SegmentationModel;
import com.braveno.ActivityForCamera;
import com.braveno.CameraActivity;
import com.braveno.R;
import app.ui.Toaster;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Camera2Controller extends CameraSource {
    /**
     * Static: each YuvSurfaceProvider that is built replaces it, and getSurface and
     * onBufferAvailable read whichever one was built last.
     */
    public static Allocation yuvAllocation;
    /**
     * One permit, taken in setZoomLevel and returned once the open succeeds or fails. closeCamera
     * waits on it, so a close cannot run while an open is pending.
     */
    public Semaphore cameraLock = new Semaphore(1);
    /**
     * Null until chooseCameraId finds a camera facing this way.
     */
    public String frontCameraId = null;
    public String backCameraId = null;
    /**
     * Built in createPreviewSession and reused by stopCapture, so it stays null until the device
     * has opened.
     */
    public CaptureRequest.Builder requestBuilder;
    public HandlerThread backgroundThread;
    /**
     * Set by chooseCameraId from getSupportedFocusModes or setZoomLevel. isSupported,
     * chooseFpsRange and processWithRenderScript read it.
     */
    public String deviceCameraId;
    public CameraDevice cameraDevice;

    /**
     * Created in setZoomLevel and cleared by startCapture. Session callbacks and repeating
     * requests run on it.
     */
    public Handler backgroundHandler;
    public ActivityForCamera activity = null;
    public CameraCaptureSession captureSession;
    /**
     * Chosen in setZoomLevel. YuvSurfaceProvider sizes its allocation from it, so it must be set
     * before processWithRenderScript runs.
     */
    public Size previewSize = null;
    public YuvSurfaceProvider surfaceProvider;

    /**
     * The second argument becomes focusMode, the string that getAwbModeValue later maps to an AWB
     * mode. selectedIndex starts at 2.
     */
    public Camera2Controller(ActivityForCamera at, String aw) {
        super();
        focusMode = aw;
        selectedIndex = 2;
        activity = at;
    }

    /**
     * Sets the AWB mode only if the camera lists it among its available modes. Otherwise, or
     * before characteristics is loaded, the builder is left unchanged.
     */
    public void applyAwbMode(CaptureRequest.Builder builder, int awb) {
        if (characteristics == null) return;
        int[] awbs = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        for (int i = 0; i < awbs.length; i += 1) {
            if (awbs[i] == awb) {
                builder.set(CaptureRequest.CONTROL_AWB_MODE, awb);
            }
        }
    }


    /**
     * Returns "Auto" followed by one "W x H" entry per output size, in stream-map order. Entry i
     * therefore names sizePreviews[i-1], which matches setZoomLevel's 1-based tamanioPre, with 0
     * meaning automatic choice. It also sets deviceCameraId and characteristics as side effects,
     * and any failure yields null.
     */
    @Override
    public String[] getSupportedFocusModes() {
        try {
            CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            deviceCameraId = chooseCameraId(manager);
            characteristics = manager.getCameraCharacteristics(deviceCameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size sizePreviews[] = map.getOutputSizes(Allocation.class);
            String[] suportResolutions = new String[sizePreviews.length + 1];
            int count = 1;
            suportResolutions[0] = "Auto";
            for (Size sp : sizePreviews) {
                suportResolutions[count++] = sp.getWidth() + " x " + sp.getHeight();
            }

            return suportResolutions;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True only when the camera named by deviceCameraId faces front; setZoomLevel passes this to
     * getDisplayOrientation. An access error gives false.
     */
    @Override
    public boolean isSupported() {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(deviceCameraId);
            return characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lists the camera's AWB modes as the same strings getAwbModeValue accepts. Modes with no case
     * here are skipped, and null is returned before characteristics is loaded.
     */
    @Override
    public List<String> getSupportedSizes() {
        if (characteristics == null) return null;
        int awbs[] = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        List<String> supported = new ArrayList<>(8);
        for (int i = 0; i < awbs.length; i += 1) {
            int awb = awbs[i];
            switch (awb) {
                case CameraMetadata.CONTROL_AWB_MODE_AUTO:
                    supported.add("auto");
                    break;
                case CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT:
                    supported.add("daylight");
                    break;
                case CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT:
                    supported.add("fluorescent");
                    break;
                case CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
                    supported.add("cloudy-daylight");
                    break;
                case CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT:
                    supported.add("incandescent");
                    break;
                case CameraMetadata.CONTROL_AWB_MODE_TWILIGHT:
                    supported.add("twilight");
                    break;
                case CameraMetadata.CONTROL_AWB_MODE_WARM_FLUORESCENT:
                    supported.add("warm-fluorescent");
                    break;
                case CameraMetadata.CONTROL_AWB_MODE_SHADE:
                    supported.add("shade");
                    break;
            }
        }

        return supported;
    }

    /**
     * Shuts the camera down. closeCamera first waits for any pending open. The background thread
     * is then asked to finish its queue and is joined before its handler is dropped. If the join
     * is interrupted, both fields stay set.
     */
    @Override
    public void startCapture() {

        synchronized (this) {
            autoExposure = false;
            closeCamera();
            if (backgroundThread != null) {
                backgroundThread.quitSafely();
                try {
                    backgroundThread.join();
                    backgroundThread = null;
                    backgroundHandler = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resumes a paused preview, and acts only when a device is open and stopped is set. It clears
     * the flag, unlocks AE and AWB where the camera allows, reapplies the chosen AWB mode and
     * restarts the repeating request. Below API 23 only the flag is cleared.
     */
    @Override
    public void stopCapture() {
        if (cameraDevice == null) return;
        if (stopped) {
            stopped = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Boolean available = characteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE);
                if (available) {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
                }
                available = characteristics.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE);
                if (available) {
                    requestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, false);
                }

                applyAwbMode(requestBuilder, getAwbModeValue());
                try {
                    captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Prepares an open: starts the background thread, takes cameraLock, picks the camera and
     * stream size, and derives width, height and the preview dimensions. tamanioPre 0 asks for an
     * automatic size; any other value is a 1-based index into the output sizes.
     * processWithRenderScript must follow, since its device callbacks return the permit.
     */
    @Override
    public void setZoomLevel(int tamanioPre) throws Exception {
        // hilo de fondo y su Handler para la camara
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // Waits up to 2.5 s for closeCamera or an earlier open to finish with the permit.
        if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS))
            throw new RuntimeException("Time out waiting to lock camera opening.");
        try {
            deviceCameraId = chooseCameraId(manager);
            characteristics = manager.getCameraCharacteristics(deviceCameraId);
        } catch (Exception e) {
            // No open follows, so no callback gives the permit back.
            cameraLock.release();
            throw e;
        }
        displayOrientation = getDisplayOrientation(activity, characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION), isSupported());
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size sizePreviews[] = map.getOutputSizes(Allocation.class);

        // area is the wanted pixel count, 0.75 of the stored image's width times its height, so a
        // 1280x720 image gives 720*960 = 691200. It stays 0 if the file cannot be read.
        int area = 0;
        if (tamanioPre == 0) {
            int selectionSize = -1;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                // Only the bounds are decoded, so no pixel buffer is allocated.
                options.inJustDecodeBounds = true;
                FileInputStream fis = activity.getApplicationContext().openFileInput("fondoLast.png");
                BitmapFactory.decodeStream(fis, null, options);
                fis.close();
                area = (int) (options.outHeight * (options.outWidth * 0.75f));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Reduced mode divides the target by 6, so 691200 becomes 115200.
            if (CameraSettings.useReducedArea) {
                area = area / 6;
            }
            if (area != 0) {
                Size sizeP = null;
                int index = 0;
                // ultimo tamano horizontal con area mayor que la buscada
                int lastLargerIndex = -1;
                boolean selecionado = false;
                Size optionSize = sizePreviews[0];
                Size compSize = sizePreviews[sizePreviews.length - 1];
                // progressive means the sizes grow along the list, judged only by the widths of
                // the first and last entries. Equal widths count as descending.
                boolean progressive = false;
                if (compSize.getWidth() > optionSize.getWidth()) {
                    progressive = true;
                }
                for (Size tamano : sizePreviews) {
                    sizeP = tamano;
                    if (progressive) {
                        // Ascending order: the first landscape size with at least area pixels
                        // wins, and a portrait match is kept only as a fallback. For example, with
                        // 320x240, 640x480 and 1280x720 and area 115200, 640x480 at index 1 is
                        // chosen.
                        if (sizeP.getWidth() * sizeP.getHeight() >= area) {
                            if (sizeP.getWidth() > sizeP.getHeight()) {
                                selectionSize = index;
                                selecionado = true;
                                break;
                            } else if (selectionSize == -1) {
                                selectionSize = index;
                            }
                        }
                    } else {
                        // Descending order: at the first landscape size at or below area, the last
                        // larger landscape size is taken. For example, 1920x1080, 1280x720 and
                        // 640x480 with area 691200 give index 1, which is 1280x720. If the very
                        // first size already fits, lastLargerIndex is -1 and the clamp below turns
                        // it into the middle index.
                        if (sizeP.getWidth() * sizeP.getHeight() <= area) {
                            if (sizeP.getWidth() > sizeP.getHeight()) {
                                selectionSize = lastLargerIndex;
                                selecionado = true;
                                break;
                            } else if (selectionSize == -1) {
                                selectionSize = lastLargerIndex;
                            }
                        } else if (sizeP.getWidth() > sizeP.getHeight()) {
                            lastLargerIndex = index;
                        }
                    }

                    index++;
                }
                if (!selecionado) {
                    if (selectionSize != -1) {
                    } else {
                        // No size matched, so the entry a quarter of the way from the large end is
                        // taken: index 6 of 8 when ascending, index 2 of 8 when descending.
                        if (progressive) {
                            selectionSize = sizePreviews.length - (sizePreviews.length / 4);
                        } else {
                            selectionSize = sizePreviews.length / 4;
                        }
                    }
                }
            } else {
                // Without a readable image, the middle size is used.
                selectionSize = (sizePreviews.length / 2);
            }

            // Keeps the index inside the array, falling back to the middle entry.
            if (selectionSize < 0) selectionSize = (sizePreviews.length / 2);

            if (selectionSize > sizePreviews.length - 1) selectionSize = (sizePreviews.length / 2);

            previewSize = sizePreviews[selectionSize];
        } else {
            // Out-of-range requests fall back to length/2, and the 1-based value is then shifted
            // down. With 10 sizes, 3 picks sizePreviews[2] and 15 picks sizePreviews[4].
            if (tamanioPre < 0) tamanioPre = (sizePreviews.length / 2);
            if (tamanioPre > sizePreviews.length) tamanioPre = (sizePreviews.length / 2);
            previewSize = sizePreviews[tamanioPre - 1];
        }

        float aspect = (previewSize.getWidth() * 1.0f) / previewSize.getHeight();

        // Below 3:2, e.g. 4:3 = 1.33, but not 16:9 = 1.78, which clears the flag.
        if (aspect < 1.5f) {
            exposureCompensation = 1;
        } else {
            exposureCompensation = 0;
        }
        this.width = previewSize.getWidth();
        this.height = previewSize.getHeight();
        // frameRate and zoomLevel keep the raw width and height of the chosen size before width
        // may be changed below.
        frameRate = width;
        zoomLevel = height;
        // For a landscape size under 3:2, the width is cut to the height, so 640x480 becomes
        // 480x480.
        if ((exposureCompensation == 1) && ((frameRate - zoomLevel) > 0)) {
            this.width = this.zoomLevel;
        }

        Point sizePantalla = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(sizePantalla);
        Size optionSize = sizePreviews[0];
        Size compSize = sizePreviews[sizePreviews.length - 1];
        int optionSizeWidth = 0;
        if (compSize.getWidth() > optionSize.getWidth()) {
            optionSizeWidth = compSize.getWidth();
        } else {
            optionSizeWidth = optionSize.getWidth();
        }

        // el ancho minimo es de 140 y el maximo de 200
        int widthMaximo = (width / 4);
        int widthMinimoPantalla = 140;
        int widthMaximoPantalla = 200;
        if (widthMaximo < widthMinimoPantalla) {
            widthMaximo = widthMinimoPantalla;
        } else if (widthMaximo > widthMaximoPantalla) {
            widthMaximo = widthMaximoPantalla;
        }

        // previewWidth is the width capped by widthMaximo; a width of 1280 gives 1280/4 = 320,
        // which is clamped to 200.
        if (this.width > widthMaximo) {
            previewWidth = widthMaximo;
        } else {
            previewWidth = this.width;
        }
        previewHeight = previewWidth * height / width;

        int RECORDING_WIDTH_EXPORT = 128;
        previewWidth = RECORDING_WIDTH_EXPORT;
        if (exposureCompensation == 0) {
            previewHeight = RECORDING_WIDTH_EXPORT * height / width;
        } else {
            previewHeight = RECORDING_WIDTH_EXPORT;
        }
        // The final previewHeight comes from here, with previewWidth fixed at 128. 1280x720 gives
        // 128*720/1280 = 72, and a size squared to 480x480 gives 128.
        previewHeight = RECORDING_WIDTH_EXPORT * height / width;

    }

    /**
     * Empty here; frames reach the activity through YuvSurfaceProvider.
     */
    @Override
    public void startPreview(SurfaceHolder sh, boolean surface) {
    }

    /**
     * Builds the YUV surface before opening, because onOpened hands that surface to
     * createPreviewSession. With a null handler, stateCallback runs on the calling thread's
     * looper. A failing openCamera returns the permit taken in setZoomLevel, since no callback
     * will.
     */
    @Override
    public void processWithRenderScript(RenderScript rs) throws Exception {
        surfaceProvider = new YuvSurfaceProvider(rs, previewSize, activity, this);
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            manager.openCamera(deviceCameraId, stateCallback, null);
        } catch (Exception e) {
            cameraLock.release();
            throw e;
        }
    }

    public CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDeviceNow) {
            cameraDevice = cameraDeviceNow;
            createPreviewSession();
            // The permit is released once the session request is issued. Session setup itself
            // completes later, in onConfigured.
            autoExposure = true;
            cameraLock.release();
        }


        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            // The permit is held only while the open is pending, before onOpened set the device.
            if (Camera2Controller.this.cameraDevice == null) cameraLock.release();
            cameraDevice.close();
            Camera2Controller.this.cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int i) {
            if (Camera2Controller.this.cameraDevice == null) cameraLock.release();
            cameraDevice.close();
            Camera2Controller.this.cameraDevice = null;
            // Any device error also ends the activity.
            if (null != activity) {
                activity.finish();
            }
        }

    };

    /**
     * Takes the permit so that it cannot close while setZoomLevel's open is still pending. It
     * closes the session before the device and gives the permit back in finally. An interrupt is
     * rethrown as RuntimeException.
     */
    public final void closeCamera() {
        try {
            cameraLock.acquire();
            if (null != captureSession) {
                captureSession.close();
                captureSession = null;
            }
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraLock.release();
        }
    }

    /**
     * Maps focusMode, the string set in the constructor, to an AWB constant. Any unlisted string
     * gives AUTO.
     */
    public int getAwbModeValue() {
        switch (this.focusMode) {
            case "auto":
                return CameraMetadata.CONTROL_AWB_MODE_AUTO;
            case "daylight":
                return CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT;
            case "fluorescent":
                return CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT;
            case "cloudy-daylight":
                return CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT;
            case "incandescent":
                return CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT;
            case "twilight":
                return CameraMetadata.CONTROL_AWB_MODE_TWILIGHT;
            case "warm-fluorescent":
                return CameraMetadata.CONTROL_AWB_MODE_WARM_FLUORESCENT;
            case "shade":
                return CameraMetadata.CONTROL_AWB_MODE_SHADE;
        }
        return CameraMetadata.CONTROL_AWB_MODE_AUTO;
    }


    /**
     * Picks the range with the smallest upper bound of at least 10, keeping the first on ties;
     * [7,15], [15,30] and [30,30] give [7,15]. If no upper bound reaches 10, the first listed
     * range is used.
     */
    public final Range<Integer> chooseFpsRange() {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);

        CameraCharacteristics c = null;
        try {
            c = manager.getCameraCharacteristics(deviceCameraId);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        Range<Integer>[] ranges = c.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        Range<Integer> selected = null;
        for (Range<Integer> range : ranges) {
            Integer up = range.getUpper();
            if (up >= 10) {
                if (selected == null || up < selected.getUpper()) {
                    selected = range;
                }
            }
        }
        if (selected == null) selected = ranges[0];
        return selected;
    }


    /**
     * Called from onOpened. Builds a preview request that targets the YUV allocation's surface,
     * with the chosen FPS range and AE unlocked, then configures a session with that single
     * surface. The repeating request only starts in onConfigured, on backgroundHandler.
     */
    public final void createPreviewSession() {
        try {
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            List<Surface> surfaces = new ArrayList<>();
            requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, chooseFpsRange());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (characteristics != null) {
                    Boolean available = characteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE);
                    if (available) {
                        requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
                    }
                }
            }
            Surface surfaceReal = surfaceProvider.getSurface();
            surfaces.add(surfaceReal);
            requestBuilder.addTarget(surfaceReal);
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    // The session is stored even if the device is gone, so closeCamera can still
                    // close it.
                    captureSession = cameraCaptureSession;
                    // A device closed during configuration stops here without a request.
                    if (null == cameraDevice) {
                        return;
                    }
                    try {
                        applyCaptureDefaults(requestBuilder);
                        captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    if (activity != null) {
                        Toaster.show(activity, activity.getResources().getString(R.string.cannotaccesscameraapi2), Toast.LENGTH_SHORT);
                    }
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 and up: automatic control, continuous-picture AF, AE on and the chosen AWB mode.
     * Below that, control and AE are off, and AWB is set to off if the camera lists it.
     */
    public final void applyCaptureDefaults(CaptureRequest.Builder captureBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            captureBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            applyAwbMode(captureBuilder, getAwbModeValue());
        } else {
            captureBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_OFF);
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
            applyAwbMode(captureBuilder, CameraMetadata.CONTROL_AWB_MODE_OFF);
        }
    }

    /**
     * Returns the only facing found if just one exists. With both, CameraSettings.preferredFacing
     * 0 picks front and any other value picks back; with neither, it returns null.
     */
    public String chooseCameraId(CameraManager manager) throws Exception {
        // frontCameraId takes the first front-facing id and backCameraId the first back-facing id.
        // Only null fields are filled, so values persist across calls.
        for (String id : manager.getCameraIdList()) {
            CameraCharacteristics idCharacteristics = manager.getCameraCharacteristics(id);
            Integer facing = idCharacteristics.get(CameraCharacteristics.LENS_FACING);
            if (frontCameraId == null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                frontCameraId = id;
            } else if (backCameraId == null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                backCameraId = id;
            }
        }
        if (frontCameraId != null || backCameraId == null) {
        } else {
            return backCameraId;
        }
        if (backCameraId != null || frontCameraId == null) {
        } else {
            return frontCameraId;
        }
        int preferred = CameraSettings.preferredFacing;
        if (preferred == 0) {
            return frontCameraId;
        } else {
            return backCameraId;
        }
    }

    /**
     * Owns the YUV_420_888 allocation the camera writes into, sized to previewSize, and forwards
     * each arriving frame to the activity.
     */
    public static class YuvSurfaceProvider implements Allocation.OnBufferAvailableListener {
        public CameraSource previewHost;
        public ActivityForCamera activity;

        public YuvSurfaceProvider(RenderScript rs, Size previewSize, ActivityForCamera dcCaptureActivity, CameraSource c) {
            previewHost = c;
            activity = dcCaptureActivity;
            int X = previewSize.getWidth();
            int Y = previewSize.getHeight();
            Type.Builder yuvBuilder = new Type.Builder(rs, Element.YUV(rs));
            yuvBuilder.setX(X);
            yuvBuilder.setY(Y);
            yuvBuilder.setYuvFormat(ImageFormat.YUV_420_888);
            // USAGE_IO_INPUT lets the camera fill the allocation through its Surface, and
            // USAGE_SCRIPT lets kernels read it.
            yuvAllocation = Allocation.createTyped(rs, yuvBuilder.create(), Allocation.USAGE_IO_INPUT | Allocation.USAGE_SCRIPT);

            yuvAllocation.setOnBufferAvailableListener(this);
        }

        public Surface getSurface() {
            return yuvAllocation.getSurface();
        }


        /**
         * ioReceive runs first, so the newest frame is latched even when no processor is free and
         * the frame is dropped. The activity must be a CameraActivity for the cast. busy is set
         * before processFrame, which runs between beginFrame and endFrame.
         */
        @Override
        public void onBufferAvailable(Allocation allocation) {
            yuvAllocation.ioReceive();
            SegmentationModel processor = ((CameraActivity) activity).acquireFreeProcessor();
            if (processor == null) return;
            activity.beginFrame();
            previewHost.busy = true;
            activity.processFrame(processor, yuvAllocation);
            activity.endFrame();
        }
    }
}
