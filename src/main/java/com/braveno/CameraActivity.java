/*
 * Runs the live segmentation camera from start to recording. onCreate builds the views and the GL
 * background view, then asks for the camera permission or starts ModelLoadTask; that task prepares
 * the model file and calls startSegmentation, which builds two processors and starts a camera
 * controller. Camera frames come in through onAllocationReady, are scaled and turned in
 * processFrame, and the model's answer lands in onPixelsReady. There a mask is built, the person
 * is composed over the background and shown, and the result goes either to a picked video's
 * VideoProcessor or, while recording, to the scene and mask encoders. renderState.stopped and each
 * processor's busy flag are the state shared between the camera side and the frame path.
 */
package com.braveno;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.pestanyes.SerialItem;
import com.threed.jpct.FrameBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.camera.Camera2Controller;
import app.camera.CameraController;
import app.camera.CameraSource;
import app.camera.VideoProcessor;
import app.camera.render.BackgroundRenderer;
import app.camera2.AssetCheckTimer;
import app.camera2.GlobalLayoutHandler;
import app.camera2.RemainingTimer;
import app.sticker.SerialItemAdapter;
import app.task.ProgressTask;
import app.tooltip.Tooltip;
import app.ui.FrameState;
import app.video2.VideoConfig;
import app.video2.VideoEncoder;
import app.vision.SegmentationModel;
import app.vision.SmallModel;
import app.whistle.WhistleService;
import tablayout.FileChooserActivity;
import helpers.AppHelpers;

/**
 * The live camera: every frame is segmented, the person is drawn over the chosen background, and
 * the shutter (or a whistle) records a scene after a countdown. A picked video goes through the
 * same segmentation frame by frame. A finished scene opens in VideoTrim.
 */
public class CameraActivity extends ActivityForCamera {
    public RenderScript renderScript;
    /**
     * Empty until startSegmentation fills it, so before that acquireFreeProcessor returns null and
     * startRecording falls back to a size of 128.
     */
    public SegmentationModel[] segmenters = new SegmentationModel[0];
    /**
     * renderState.frameCounter is raised once per frame sent to inference and is the frame index
     * passed on to a VideoProcessor; its stopped flag follows the camera's ready and stopped
     * callbacks.
     */
    public FrameState renderState = new FrameState();
    /**
     * Handed to the background renderer as its media source in onCreate.
     */
    public FrameState playbackState = new FrameState();
    public boolean trackRestarts = false;
    public CameraGLView glView;
    public BackgroundRenderer backgroundRenderer;
    public View previewContainer;
    public boolean firstRun;
    public SerialItemAdapter historyAdapter;
    public Tooltip leftOverlay;
    public Tooltip rightOverlay;
    public TextView statusText;
    public TextView statusText2;
    public ProgressBar progressBar;
    public SplitInstallManager assetInfo;
    public CameraSource camera;
    public VideoProcessor videoProcessor;
    public WhistleService whistleService;
    public ScriptIntrinsicYuvToRGB yuvToRgb;
    /**
     * Null until applyBackground sets it; while null, compose draws nothing behind the person, so
     * the rest of the frame stays transparent.
     */
    public Bitmap background;
    public Bitmap composite;
    public ImageView preview;
    public boolean paused = false;
    public boolean recording = false;
    public int recordedFrames = 0;
    public VideoEncoder sceneEncoder;
    public VideoEncoder maskEncoder;
    /**
     * Request code for the video chooser, matched again in onActivityResult.
     */
    public static final int PICK_VIDEO = 7;

    /** The GL view behind the preview; the background scene is drawn on it. */
    public static class CameraGLView extends GLSurfaceView {
        public boolean zoomEnabled = false;

        public CameraGLView(Context context) {
            super(context);
        }
    }

    /**
     * Loads the segmentation model off the main thread and starts the camera when it is ready.
     */
    public static class ModelLoadTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Weak reference to the activity; onPostExecute checks it before touching the activity.
         */
        public final WeakReference<Context> contextRef;
        public final CameraActivity activity;
        public final ProgressTask progress;

        public ModelLoadTask(CameraActivity activity) {
            this.activity = activity;
            this.contextRef = new WeakReference<Context>(activity);
            // A progress task whose own work returns 0 at once; it is only passed on to
            // prepareModule.
            this.progress = new ProgressTask<Void, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    return 0;
                }
            };
        }

        public static WeakReference<Context> getActivityRef(ModelLoadTask task) {
            return task.contextRef;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // The model file name here is the same one startSegmentation deletes with
            // deleteModuleFiles once the processors are built.
            return activity.prepareModule(activity, "prueba3.tflite", progress);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Nothing is started for an activity that is gone or already finishing.
            if (getActivityRef(this).get() == null || activity.isFinishing()) {
                return;
            }
            // The asset check timer runs for 30 seconds with 1-second ticks, whatever the result
            // was.
            new AssetCheckTimer(this, 30000, 1000).start();
            // Result codes 0 and 1 both count as ready; any other code hides the busy overlay and
            // is shown by the installer's error dialog.
            if (result == 0 || result == 1) {
                activity.startSegmentation();
            } else {
                activity.findViewById(R.id.procesando).setVisibility(View.GONE);
                app.install.ModuleInstaller.showInstallError(false, activity, result);
            }
        }
    }

    public static int getButtonTint(CameraActivity activity) {
        return ContextCompat.getColor(activity, R.color.colorAccent);
    }

    /** The countdown is over: recording starts, or stops when it was running. */
    public static void onCountdownFinished(CameraActivity activity) {
        // The countdown text is hidden first; recording is then toggled, so the same shutter both
        // starts and ends a scene.
        activity.statusText2.setVisibility(View.GONE);
        if (activity.recording) {
            activity.stopRecording();
        } else {
            activity.startRecording();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        renderScript = RenderScript.create(this);
        assetInfo = SplitInstallManagerFactory.create(this);
        preview = findViewById(R.id.previewImage);
        statusText = findViewById(R.id.statusText);
        statusText2 = findViewById(R.id.statusText2);
        progressBar = findViewById(R.id.progressBar);
        previewContainer = findViewById(R.id.previewContainer);
        // The first-run flag is read and then written false straight away, so it is true only on
        // the very first creation after install.
        SharedPreferences prefs = getSharedPreferences("BraveNoPrefs", MODE_PRIVATE);
        firstRun = prefs.getBoolean("primeraCamara", true);
        prefs.edit().putBoolean("primeraCamara", false).apply();

        backgroundRenderer = new BackgroundRenderer();
        backgroundRenderer.context = this;
        // The renderer and the activity share playbackState.
        backgroundRenderer.mediaSource = playbackState;
        glView = new CameraGLView(this);
        // The renderer needs an OpenGL ES 2 context.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // A new FrameBuffer sized to the surface is made on every size change; until the
                // first one, frameBuffer is null, which applyBackground checks for.
                backgroundRenderer.frameBuffer = new FrameBuffer(width, height);
                backgroundRenderer.refresh();
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                backgroundRenderer.drawFrame(false, CameraActivity.this, glView.getWidth(), glView.getHeight());
            }
        });
        // The GL view draws only when a redraw is requested, not continuously.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        ((android.view.ViewGroup) previewContainer).addView(glView, 0);
        // The layout handler runs each time the container is laid out; onRestart and
        // onDownloadRequested run it directly as well.
        previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutHandler(this));

        // Only the camera permission is checked, but camera and audio are requested together under
        // request code 1.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            new ModelLoadTask(this).execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the camera, decides: if it is granted the model loads, and a
        // denial closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new ModelLoadTask(this).execute();
        } else {
            finish();
        }
    }

    /** Builds the processors and starts the camera chosen in the settings (1 legacy, 2 camera2). */
    public void startSegmentation() {
        // Each processor works on 128 x 128 input and output.
        int bw = 128;
        int bh = 128;
        // Two processors let acquireFreeProcessor hand one out while the other is still busy with
        // an earlier frame.
        segmenters = new SegmentationModel[]{new SmallModel(), new SmallModel()};
        for (int i = 0; i < segmenters.length; i++) {
            // Each processor gets its index in the array.
            segmenters[i].init(i, this, renderScript, bw, bh, bw, bh, bw, bh, 1);
        }
        deleteModuleFiles(this, "prueba3.tflite");
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
        // The cameraApi preference defaults to 1; only the value 2 picks the camera2 controller,
        // and any other value uses the legacy one.
        int api = getSharedPreferences("BraveNoPrefs", MODE_PRIVATE).getInt("cameraApi", 1);
        camera = api == 2 ? new Camera2Controller(this, "auto") : new CameraController(this, "auto");
        // A failure here is only printed; the busy overlay is still hidden and the whistle
        // listener still starts.
        try {
            camera.setZoomLevel(currentSizeIndex);
            camera.processWithRenderScript(renderScript);
            camera.startPreview(((SurfaceView) findViewById(R.id.cameraSurface)).getHolder(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.procesando).setVisibility(View.GONE);
        if (whistleService == null) {
            // back from a picked video the listener started before still runs
            whistleService = new WhistleService(this);
        }
        whistleService.start();
    }

    /** A processor that is not segmenting now, or null. */
    public SegmentationModel acquireFreeProcessor() {
        // The first idle processor is marked busy before it is returned; onPixelsReady clears the
        // flag once its mask is built.
        for (SegmentationModel model : segmenters) {
            if (!model.isBusy()) {
                model.setBusy(true);
                return model;
            }
        }
        return null;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onCameraReady() {
        renderState.stopped = false;
    }

    @Override
    public void onCameraStopped() {
        renderState.stopped = true;
    }

    @Override
    public void onCameraClosed() {
        camera = null;
    }

    /** A camera frame: its YUV pixels become the model's input bitmap, segmented off this thread. */
    @Override
    public void onAllocationReady(SegmentationModel model, Allocation input) {
        // The RGB bitmap is made once per processor at the size of the first allocation and reused
        // for later frames.
        if (model.yuvBitmap == null) {
            model.yuvBitmap = Bitmap.createBitmap(input.getType().getX(), input.getType().getY(), Bitmap.Config.ARGB_8888);
        }
        // A new allocation wraps the bitmap for each frame; the YUV-to-RGB script writes into it
        // and copyTo brings the pixels back into the bitmap.
        Allocation rgb = Allocation.createFromBitmap(renderScript, model.yuvBitmap);
        yuvToRgb.setInput(input);
        yuvToRgb.forEach(rgb);
        rgb.copyTo(model.yuvBitmap);
        model.processAsync(this, model.yuvBitmap, System.currentTimeMillis(), input);
    }

    /** Segments one frame (from ModelRunnable, off the main thread). */
    public void processFrame(SegmentationModel model, Bitmap bitmap, long timestamp, Allocation allocation) {
        // The orientation is the camera's display orientation, or 0 once the camera is closed.
        processFrame(model, false, bitmap, null, camera != null ? camera.displayOrientation : 0);
    }

    @Override
    public void processFrame(SegmentationModel model, boolean isQuantized, Bitmap inputBitmap, Bitmap outputBitmap, int orientation) {
        // The frame is scaled to a square of the model's input size, so its aspect ratio is not
        // kept.
        Bitmap scaled = Bitmap.createScaledBitmap(inputBitmap, model.getInputSize(), model.getInputSize(), true);
        model.fillInputBuffer(scaled, orientation);
        // The turned copy is kept on the processor so that onPixelsReady can later draw the mask
        // over this exact frame.
        model.rotatedBitmap = turned(scaled, orientation);
        // The counter is read and then raised, so the first frame runs as index 0.
        model.runInference(renderState.frameCounter++);
    }

    /** The frame turned as fillInputBuffer turns it for the model, so that the mask lies over it. */
    public static Bitmap turned(Bitmap frame, int orientation) {
        // Orientation 90 turns the frame by 270 degrees, 180 flips it upside down rather than
        // turning it, and 270 turns by 90 and then mirrors it left to right; 0 and any other value
        // leave it as it is.
        Matrix matrix = new Matrix();
        if (orientation == 90) {
            matrix.postRotate(270);
        } else if (orientation == 180) {
            matrix.postScale(1, -1);
        } else if (orientation == 270) {
            matrix.postRotate(90);
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, false);
    }

    /** A frame of a picked video. */
    public void renderFrame(SegmentationModel model, boolean isQuantized, Bitmap inputBitmap, Bitmap outputBitmap, int orientation) {
        processFrame(model, isQuantized, inputBitmap, outputBitmap, orientation);
    }

    @Override
    public void onOutput(int width, int height, float[][] values, float[][][] floats, SegmentationModel model) {
        // The two sizes are forwarded unchanged into onPixelsReady's first two parameters.
        onPixelsReady(width, height, values, floats, model);
    }

    /** The model's mask for the last frame: the person is drawn over the background. */
    @Override
    public void onPixelsReady(int duration, int sourceWidth, float[][] scores, float[][][] probabilities, SegmentationModel model) {
        // The output side is one less than the input size, so a 128 input gives a 127 x 127 frame
        // and mask, and scores are read only for indices 0 to 126.
        int size = model.getInputSize() - 1;
        Bitmap frame = Bitmap.createScaledBitmap(model.rotatedBitmap, size, size, true);
        Bitmap mask = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // With class probabilities, a pixel is the person when class 1 is above 0.5;
                // otherwise the processor decides from its single score.
                boolean person = probabilities != null ? probabilities[y][x][1] > 0.5f : model.acceptsScore(scores[y][x]);
                mask.setPixel(x, y, person ? Color.WHITE : Color.BLACK);
            }
        }
        // The processor is freed before composing, so it can take the next frame while this one is
        // drawn and encoded.
        model.setBusy(false);
        final Bitmap result = compose(frame, mask);
        // The result is set on the ImageView from the UI thread, because this method runs on the
        // frame's worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preview.setImageBitmap(result);
            }
        });
        // A picked video takes precedence: while a VideoProcessor exists, camera recording gets no
        // frames.
        if (videoProcessor != null) {
            videoProcessor.onFrameGrabbed(frame, mask, renderState.frameCounter);
        } else if (recording) {
            // The scene encoder gets the composed picture and the mask encoder the black and white
            // mask, so both files have the same size and frame count.
            sceneEncoder.drawFrame(result, false);
            maskEncoder.drawFrame(mask, true);
            recordedFrames++;
        }
    }

    /** The frame's person (white in the mask) over the background. */
    public Bitmap compose(Bitmap frame, Bitmap mask) {
        // The result starts fully transparent, so without a background only the person's pixels
        // end up drawn.
        Bitmap result = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (background != null) {
            // The background is scaled to the frame's size again on every call.
            canvas.drawBitmap(Bitmap.createScaledBitmap(background, frame.getWidth(), frame.getHeight(), true), 0, 0, null);
        }
        Bitmap person = frame.copy(Bitmap.Config.ARGB_8888, true);
        for (int y = 0; y < person.getHeight(); y++) {
            for (int x = 0; x < person.getWidth(); x++) {
                // Mask pixels are pure white or black, so a red value under 128 marks background,
                // which is cleared to transparent in the person copy.
                if (Color.red(mask.getPixel(x, y)) < 128) {
                    person.setPixel(x, y, Color.TRANSPARENT);
                }
            }
        }
        canvas.drawBitmap(person, 0, 0, null);
        return result;
    }

    /** Shows a new background: drawn behind the person and on the 3-D scene. */
    public void applyBackground(Bitmap bitmap, boolean flipped, boolean refresh, boolean redraw) {
        // The bitmap is kept for compose; the flip flag goes to the 3-D renderer.
        background = bitmap;
        backgroundRenderer.targetFlipped = flipped;
        if (refresh) {
            // The refresh runs on the GL thread and is skipped while no surface size has arrived
            // yet.
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (backgroundRenderer.frameBuffer != null) {
                        backgroundRenderer.refresh();
                    }
                }
            });
        }
        backgroundRenderer.needsRedraw = redraw;
    }

    /** The backgrounds chosen before (files/lastsItems), newest first. */
    public void loadRecentItems() {
        // The list is emptied first, so each call rebuilds it from the files.
        historyAdapter.items.clear();
        File[] files = new File(getFilesDir(), "lastsItems").listFiles();
        if (files != null) {
            // Files are sorted by modification time, largest first, so the newest choice is at the
            // top.
            java.util.Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                if (file.isFile()) {
                    // Each file holds one serialized item; a file that cannot be read is printed
                    // and left out, and the others still load.
                    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                        historyAdapter.items.add((SerialItem) in.readObject());
                    } catch (IOException | ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The list view is told to redraw once, after all files are read.
        historyAdapter.notifyDataSetChanged();
    }

    public void startRecording() {
        File dir = AppHelpers.videoTrimDir(this);
        // The encoders' size matches the frames onPixelsReady produces (input size minus one), or
        // 128 when no processor exists yet.
        int size = segmenters.length > 0 ? segmenters[0].getInputSize() - 1 : 128;
        try {
            // The fixed names overwrite the previous scene; confirmExit copies a processed video
            // to the same two names.
            sceneEncoder = new VideoEncoder(new VideoConfig(new File(dir, "test.mp4").getAbsolutePath(), size, size));
            maskEncoder = new VideoEncoder(new VideoConfig(new File(dir, "mask.mp4").getAbsolutePath(), size, size));
            sceneEncoder.start();
            maskEncoder.start();
            recordedFrames = 0;
            // The recording flag is set only after both encoders started, so a failed start leaves
            // recording off.
            recording = true;
            statusText.setText(R.string.grabando);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Ends the scene and opens it in the scene editor. */
    public void stopRecording() {
        // The flag is cleared before the encoders are released, so later frames in onPixelsReady
        // stop reaching them.
        recording = false;
        findViewById(R.id.procesando).setVisibility(View.GONE);
        sceneEncoder.release();
        maskEncoder.release();
        Intent intent = new Intent(this, VideoTrim.class);
        // Tells the editor whether the scene was recorded with no background.
        intent.putExtra("videoEsTransparente", noBackgroundChosen());
        startActivity(intent);
    }

    /** The shutter: a three-second countdown, then recording starts or stops. */
    public void grabar(View view) {
        findViewById(R.id.procesando).setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // A 3-second timer with 1-second ticks; the busy overlay and progress bar stay visible
        // during the countdown.
        new RemainingTimer(this, 3000, 1000).start();
    }

    @Override
    public void onWhistleDetected() {
        // grabar changes views, so the whistle's callback is moved onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                grabar(null);
            }
        });
    }

    public void elegirFondo(View view) {
        startActivity(new Intent(this, FileChooserActivity.class));
    }

    public void elegirVideo(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.elegir_video)), PICK_VIDEO);
    }

    public void zoomPressed(View view) {
        glView.zoomEnabled = !glView.zoomEnabled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a video Uri is handled; a cancelled chooser changes
        // nothing.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The camera's processing is stopped first, and stopped is then reset so that the
            // video's frames are processed.
            stopProcessors();
            renderState.stopped = false;
            videoProcessor = new VideoProcessor(this, data.getData());
            // Processing of the picked video starts here.
            videoProcessor.onBitmapAvailable(null);
        }
    }

    public void stopProcessors() {
        // Each processor is stopped, and the camera, if still open, is called with startCapture.
        renderState.stopped = true;
        if (camera != null) {
            camera.startCapture();
        }
        for (SegmentationModel model : segmenters) {
            model.stop();
        }
    }

    /**
     * Processing is over: a picked video processed to its end opens in the scene editor, its
     * recordings kept for a replay; else (cancelled) the camera starts again.
     */
    public void confirmExit() {
        findViewById(R.id.procesando).setVisibility(View.GONE);
        // Only a video processed to 100 percent or more counts as finished; any other case is
        // treated as cancelled.
        if (videoProcessor != null && videoProcessor.progressPercent >= 100) {
            File dir = AppHelpers.videoTrimDir(this);
            try {
                // The processed picture and mask are copied to test.mp4 and mask.mp4, the names
                // startRecording writes, before the editor opens.
                copyStreamSkipping(new FileInputStream(videoProcessor.imageVideoPath), new FileOutputStream(new File(dir, "test.mp4")), false);
                copyStreamSkipping(new FileInputStream(videoProcessor.maskVideoPath), new FileOutputStream(new File(dir, "mask.mp4")), false);
            } catch (IOException e) {
                e.printStackTrace();
            }
            videoProcessor = null;
            Intent intent = new Intent(this, VideoTrim.class);
            intent.putExtra("videoEsTransparente", noBackgroundChosen());
            startActivity(intent);
        } else {
            // startSegmentation builds new processors and a new camera; the existing whistle
            // listener is reused and started again.
            videoProcessor = null;
            renderState.stopped = false;
            startSegmentation();
        }
    }

    @Override
    public void onPause() {
        // The flag is set before the GL view pauses, so isPaused reports the pause as soon as it
        // begins.
        paused = true;
        glView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        paused = false;
        glView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Processors and camera stop before the whistle listener, which may still exist from an
        // earlier start.
        stopProcessors();
        if (whistleService != null) {
            whistleService.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onStepUpdated(Integer step, int position) {
    }

    /** A recent background was tapped: its saved copy becomes fondoLast.png and is shown. */
    @Override
    public void onDownloadRequested(String origen, Context ctx, Uri uri, int index, String title, org.json.JSONObject obj, String parametro, int numeropaso, boolean essaved) {
        try {
            // The Uri's path is read as a local file and copied over fondoLast.png.
            copyStreamSkipping(new FileInputStream(uri.getPath()), new FileOutputStream(getFileStreamPath("fondoLast.png")), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The layout handler runs at once so the copied background is shown without waiting for
        // the next layout pass.
        new GlobalLayoutHandler(this).onGlobalLayout();
    }

    /** Back from another screen (the background chooser): shows the background it left. */
    @Override
    public void onRestart() {
        super.onRestart();
        new GlobalLayoutHandler(this).onGlobalLayout();
    }

    /** The user chose no background in the chooser, so the scene is recorded transparent. */
    public boolean noBackgroundChosen() {
        // The preference defaults to false, so a scene counts as having a background until the
        // chooser stores true.
        return getSharedPreferences("BraveNoPrefs", MODE_PRIVATE).getBoolean("borrarFondoPulsado", false);
    }
}
