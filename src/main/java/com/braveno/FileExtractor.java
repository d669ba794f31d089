/*
 * Extracts the main figure from one still bitmap with a segmentation model and hands the paint
 * screen a mask plus the rotated input image. setup wraps the bitmap in a still-photo camera
 * source, sizes frames with width and height swapped, loads the model module on the first call
 * only, and allocates the working bitmaps. processFrame copies the input into RenderScript,
 * rotates it into the model's input bitmap and runs inference; onOutput keeps the probabilities.
 * drawResult depends on the loadResult set by setup and on the probabilities and
 * pendingOrientation left by the earlier calls; it turns them into a blurred, alpha-mixed mask and
 * rotates mask and image by rotation and flashEnabled.
 */
package com.braveno;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptIntrinsicBlur;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.draletro.PaintScreen;
import com.draletro.elements.PaintView;

import app.camera.CameraSource;
import app.camera.StillPhotoController;
import app.camera2.AlphaMixScript;
import app.camera2.RotateSampler;
import app.install.ModuleInstaller;
import app.task.ProgressTask;
import app.ui.FrameState;
import app.vision.LargeModel;
import app.vision.SegmentationModel;

import org.json.JSONObject;

/**
 * Esta clase se encarga de extraer la figura principal del modelo.
 * Se procesa el bitmap de entrada para sacar la máscara de la figura principal.
 * Se manda a la pantalla la máscara y la imagen de entrada, rotadas según la orientación.
 */
public class FileExtractor extends ActivityForCamera {
    /**
     * Written by processFrame and read back by drawResult, so the probability map is rendered with
     * the same orientation the input buffer was filled with.
     */
    public int pendingOrientation = 0; // Orientación pendiente de procesar
    public PaintScreen screen; // Referencia a la pantalla principal
    public RenderScript renderScript = null; // RenderScript para el procesamiento
    public PaintView view;

    public FrameState frameSize; // Estado del tamaño de los frames
    public Canvas outputCanvas = null; // Canvas de salida para el frame procesado
    public Matrix scaleMatrix = null; // Matriz de escala para redimensionar la salida
    public Allocation outputAllocation; // Allocation de salida para el resultado de segmentación
    // Resultado de preparar el módulo del modelo
    public int loadResult = -99;
    public int[] scratchInts = new int[1];
    public Canvas previewCanvas = null;
    public Matrix previewMatrix = null;
    public ScriptIntrinsicBlur blurScript;
    public int rotation = 0; //Grados de rotación
    /**
     * Stays null until onOutput runs; drawResult passes it straight to renderProbabilityMap.
     */
    public float[][] probabilities;

    public AlphaMixScript mixScript; // Función de mezcla alpha

    // Configuración de cámara basada en imágenes estáticas
    public CameraSource camera;

    /**
     * Created on the first setup only and reused by later calls, which just replace its bitmaps.
     */
    public SegmentationModel segmenter;
    public Script.LaunchOptions launchOptions;
    /**
     * Created lazily by the first processFrame and reused for later frames, with its parameters
     * reset on every call.
     */
    public RotateSampler scriptRunner;

    /**
     * The view is locked while drawResult builds the mask, unlocked on its failure paths, and
     * passed to applyMaskResult.
     */
    public FileExtractor(PaintView view) {
        this.view = view;
    }

    public void setup(PaintScreen view, RenderScript rs, Bitmap value, final int rotation, final ProgressTask loadState) {
        this.screen = view;
        renderScript = rs;

        frameSize = new FrameState();
        camera = new StillPhotoController(this);
        camera.onBitmapAvailable(value);

        this.rotation = rotation;
        // Tamaño de los frames a segmentar
        frameSize.width = camera.previewHeight;
        // Width and height are crossed on purpose: a 640x480 preview gives frames 480 wide and 640
        // high, and the last-frame sizes below are crossed the same way.
        frameSize.height = camera.previewWidth;

        frameSize.lastWidth = camera.height; // Ancho del último frame
        frameSize.lastHeight = camera.width; // Alto del último frame

        if (segmenter == null) {
            // The result is kept in loadResult; drawResult draws only when it is 1 or 0 and
            // otherwise reports it as an install error.
            loadResult = prepareModule(view, "acc_prueba2.tflite", loadState);
            segmenter = new LargeModel();
            segmenter.init(
                    1,
                    view,
                    renderScript,
                    frameSize.width,
                    frameSize.height,
                    frameSize.lastWidth,
                    frameSize.lastHeight, camera.width, camera.height,
                    -1);

            // The module files are deleted once the model is initialized; later setup calls skip
            // this block because segmenter is already non-null.
            deleteModuleFiles(view, "acc_prueba2.tflite");
        }
        // blurredBitmap has the frame shape and yuvBitmap the transposed shape; RotateSampler
        // reads from the yuvBitmap allocation and writes into the one backed by blurredBitmap.
        segmenter.blurredBitmap = Bitmap.createBitmap(frameSize.width, frameSize.height, Bitmap.Config.ARGB_8888);
        segmenter.yuvBitmap = Bitmap.createBitmap(frameSize.height, frameSize.width, Bitmap.Config.ARGB_8888);
        camera.startPreview(null, false);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // SplitCompat.install runs after super.attachBaseContext, so the context exists before
        // code and resources from installed split modules are made available to this activity.
        SplitCompat.install(this); // Instala soporte para SplitCompat
    }

    @Override
    public void onCameraReady() {
        // Implementación vacía
    }

    @Override
    public void onCameraStopped() {
        // Implementación vacía
    }

    @Override
    public void onCameraClosed() {
        // Implementación vacía
    }

    @Override
    public void onAllocationReady(SegmentationModel segmentationModel, Allocation inputRS) {
        // Implementación vacía
    }

    // A still photo has no shutter to trigger
    @Override
    public void onWhistleDetected() {
    }

    @Override
    public void onStepUpdated(Integer step, int status) {
        // Implementación vacía
    }

    @Override
    public void processFrame(SegmentationModel model, boolean isQuantized, Bitmap inputBitmap,
                                Bitmap outputBitmap, int orientation) {

        pendingOrientation = orientation;

        // Any failure is printed and swallowed, so a bad frame leaves probabilities as they were
        // and drawResult renders whatever it holds.
        try {
            segmenter.input.copyFrom(inputBitmap);
            segmenter.input.syncAll(Allocation.USAGE_SHARED);
            outputCanvas = new Canvas(segmenter.yuvBitmap);
            // Maps the crossed last-frame size onto yuvBitmap; with yuvBitmap 640 wide and
            // lastHeight 1280, scaleWidth is 640 / 1280 = 0.5.
            final float scaleWidth =
                    (float) segmenter.yuvBitmap.getWidth() / frameSize.lastHeight;
            final float scaleHeight =
                    (float) segmenter.yuvBitmap.getHeight() / frameSize.lastWidth;
            scaleMatrix = new Matrix();
            scaleMatrix.setScale(scaleWidth, scaleHeight, 0, 0);
            // New allocations are wrapped around the bitmaps on every frame, so each call works on
            // fresh RenderScript views of the current bitmaps.
            segmenter.scaled = createAllocation(renderScript,  segmenter.blurredBitmap);
            outputAllocation = createAllocation(renderScript,segmenter.yuvBitmap);

            renderWithCanvas(
                    segmenter,
                    renderScript,
                    segmenter.input,
                    outputAllocation,
                    segmenter.inputBitmap,
                    segmenter.yuvBitmap,
                    outputCanvas,
                    scaleMatrix);
            // Synced before the rotate script reads outputAllocation as its source.
            outputAllocation.syncAll(Allocation.USAGE_SHARED);
            launchOptions = new Script.LaunchOptions();
            // The launch covers frameSize.width by frameSize.height, the size of segmenter.scaled,
            // while the source dimensions set below are yuvBitmap's transposed ones.
            launchOptions.setX(0, frameSize.width);
            launchOptions.setY(0, frameSize.height);
            if (scriptRunner == null) {
                scriptRunner = new RotateSampler(renderScript);
            }

            scriptRunner.setRotation(camera.displayOrientation);
            scriptRunner.setOffset(0);
            scriptRunner.setSource(outputAllocation);
            scriptRunner.setWidth(segmenter.yuvBitmap.getWidth());
            scriptRunner.setHeight(segmenter.yuvBitmap.getHeight());
            // The same allocation is given as input and output; the pixels are sampled from the
            // source set above.
            scriptRunner.run(segmenter.scaled, segmenter.scaled, launchOptions);
            segmenter.scaled.syncAll(Allocation.USAGE_SHARED);
            // Copies the rotated result back into blurredBitmap, which the preview canvas then
            // draws.
            segmenter.scaled.copyTo(  segmenter.blurredBitmap);
            // The preview is a square of the model input size; it is cleared first so any area
            // that blurredBitmap, drawn unscaled at the origin, does not cover stays transparent.
            segmenter.previewBitmap = Bitmap.createBitmap(segmenter.getInputSize(), segmenter.getInputSize(),  Bitmap.Config.ARGB_8888);
            segmenter.previewCanvas = new Canvas(segmenter.previewBitmap);
            segmenter.previewCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            if (  segmenter.blurredBitmap != null && !  segmenter.blurredBitmap.isRecycled()) {
                segmenter.previewCanvas.drawBitmap(segmenter.blurredBitmap, 0, 0, paint);
            }
            segmenter.extractor = this;
            // Buffer para manejar la entrada a deep learning
            segmenter.fillInputBuffer(segmenter.previewBitmap, orientation);
            // Ejecutamos segmentación para una rotación específica

                segmenter.runInference(frameSize.rotation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOutput(int width, int height, float[][] values, float[][][] floats, SegmentationModel model) {
        // Only the two-dimensional values are kept; the sizes, the three-dimensional array and the
        // model argument are ignored.
        probabilities = values;
    }

    public void drawResult(PaintScreen paintScreen) {
        if ( loadResult == 1 || loadResult == 0) {
            try {
                // Sized like blurredBitmap and filled by renderProbabilityMap from the stored
                // probabilities and pendingOrientation.
                segmenter.resultBitmap = Bitmap.createBitmap(segmenter.blurredBitmap.getWidth(), segmenter.blurredBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                renderProbabilityMap(segmenter, probabilities, null, pendingOrientation);

                previewCanvas = new Canvas(segmenter.bitmap);
                // Scale factors stretch the result-sized mask onto segmenter.bitmap.
                final float scaleWidth =
                        (float) segmenter.bitmap.getWidth() / segmenter.resultBitmap.getWidth();
                final float scaleHeight =
                        (float) segmenter.bitmap.getHeight() / segmenter.resultBitmap.getHeight();

                previewMatrix = new Matrix();
                previewMatrix.setScale(scaleWidth, scaleHeight);
                segmenter.output.copyFrom(segmenter.resultBitmap);

                // Both scripts are created on first use and kept for later calls.
                if (blurScript == null) {
                    blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                }

                if (mixScript == null) {
                    mixScript = new AlphaMixScript(renderScript);
                }

                // Blur del background en función de las probabilidades
                blurScript.setRadius(2.5f);
                segmenter.output.syncAll(Allocation.USAGE_SHARED);
                blurScript.setInput(segmenter.output);
                blurScript.forEach(segmenter.rotatedAllocation);
                segmenter.rotatedAllocation.syncAll(Allocation.USAGE_SHARED);

                // The view stays locked after a successful draw; only the error paths unlock it
                // here.
                this.view.locked = true;

                // Integer arithmetic: 255 * 70 = 17850, and 17850 / 100 gives an alpha of 178.
                mixScript.setAlpha((255 * 70) / 100);

                mixScript.applyAlpha(segmenter.rotatedAllocation, segmenter.rotatedAllocation);
                segmenter.rotatedAllocation.syncAll(Allocation.USAGE_SHARED);
                // Dibujamos el output del blur de fondo en el preview
                renderWithCanvasScript(renderScript, segmenter.rotatedAllocation, segmenter.bitmapAllocation,
                        segmenter.rotatedBitmap, segmenter.bitmap, previewCanvas, previewMatrix);

                segmenter.bitmapAllocation.syncAll(Allocation.USAGE_SHARED);
                // The image and mask rotations depend on rotation and flashEnabled. For rotation
                // 90 with flash off, level is -90, so the image turns 180 and the mask 90; with
                // flash on they turn 270 and 180. Rotation 180 always gives 270 and 180. Any other
                // non-zero value leaves both matrices as identity.
                if (rotation != 0) {
                    float level = 0;
                    if (!camera.flashEnabled) {
                        level = -90;
                    }

                    Matrix matrix = new Matrix();
                    switch (rotation) {
                        case 90:
                            matrix.postRotate(270 + level);
                            break;
                        case 180:
                            matrix.postRotate(270);
                            break;
                        case 270:
                            matrix.postRotate(90 + level);
                            break;
                    }

                    Matrix matrix1 = new Matrix();
                    switch (rotation) {
                        case 90:
                            matrix1.postRotate(level + 180);
                            break;
                        case 180:
                            matrix1.postRotate(180);
                            break;
                        case 270:
                            matrix1.postRotate(level);
                            break;
                    }
                    // Rotamos la máscara
                    Bitmap combinedImage = segmenter.inputBitmap;
                    // Both bitmaps are rebuilt with filtering; the input image is the background
                    // and segmenter.bitmap is the mask.
                    Bitmap fondo = Bitmap.createBitmap(combinedImage, 0, 0, combinedImage.getWidth(), combinedImage.getHeight(), matrix, true);
                    Bitmap maskRotated = Bitmap.createBitmap(segmenter.bitmap, 0, 0, segmenter.bitmap.getWidth(), segmenter.bitmap.getHeight(), matrix1, true);
                    // Establecemos la máscara
                    paintScreen.applyMaskResult(maskRotated, fondo, this.view);


                }else if (camera.flashEnabled) {
                    // Rotation 0 with flash on: the image turns 180 and the mask -270, the same as
                    // a quarter turn clockwise.
                    Matrix matrix = new Matrix();
                    matrix.postRotate(180);

                    Bitmap combinedImage = segmenter.inputBitmap;
                    Bitmap fondoRotated = Bitmap.createBitmap(combinedImage, 0, 0, combinedImage.getWidth(), combinedImage.getHeight(), matrix, true);

                    Matrix matrix2 = new Matrix();
                    matrix2.postRotate(-270);

                    Bitmap maskRotated = Bitmap.createBitmap(segmenter.bitmap, 0, 0, segmenter.bitmap.getWidth(), segmenter.bitmap.getHeight(), matrix2, true);

                    paintScreen.applyMaskResult(maskRotated, fondoRotated, this.view);

                } else {
                    // Rotation 0 with flash off: only the image turns 90 and the mask is passed
                    // unrotated.
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);

                    Bitmap combinedImage = segmenter.inputBitmap;
                    Bitmap fondoRotated = Bitmap.createBitmap(combinedImage, 0, 0, combinedImage.getWidth(), combinedImage.getHeight(), matrix, true);
                    paintScreen.applyMaskResult(segmenter.bitmap, fondoRotated, this.view);
                }
            } catch (Exception e) {
                // A failure while drawing is reported with error code 2, and the view is unlocked
                // and its layer reactivated.
                e.printStackTrace();
                this.view.locked = false;
                paintScreen.activateLayerAsync(this.view);
                ModuleInstaller.showInstallError(true, paintScreen, 2);
            }
        }else {
            // Any other loadResult, including -99 when setup has not run, is reported as the
            // install error code itself.
            this.view.locked = false;
            paintScreen.activateLayerAsync(this.view);
            ModuleInstaller.showInstallError(true, paintScreen, loadResult);
        }
    }

    @Override
    public void onDownloadRequested(String origen, Context ctx, Uri uri, int index, String title, JSONObject obj, String parametro, int numeropaso, boolean essaved) {

    }

}
