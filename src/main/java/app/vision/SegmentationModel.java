/*
 * Holds the interpreter, buffers, bitmaps and RenderScript allocations used to run one
 * segmentation model on camera frames. init stores the context and loads the interpreter, then
 * sizes the input ByteBuffer and creates the bitmaps and allocations. fillInputBuffer packs a
 * frame into that buffer as float RGB, and runInference runs the interpreter and hands the masks
 * to the extractor or to the hosting activity. Subclasses fix the model file, the input size and
 * the accepted scores. busyFlag is read and written under the instance lock so that other threads
 * can poll it.
 */
package app.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.util.Log;

import app.camera.CameraSettings;
import app.camera.render.BackgroundExecutor;
import app.camera2.RotateSampler;

import com.braveno.BaseForAllActivity;
import com.braveno.CameraActivity;
import com.braveno.FileExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.tensorflow.lite.Interpreter;

/**
 * Aloja todos los objetos y variables necesarias para procesar un modelo.
 */
public abstract class SegmentationModel {
    public RotateSampler converter;
    public FileExtractor extractor;
    public String modelFile = "prueba2.tflite";
    public int inputSize = 513;
    public Context context;
    public Interpreter interpreter;
    public Bitmap inputBitmap;
    public Bitmap scaledBitmap;
    public Bitmap bitmap;
    public Bitmap rotatedBitmap;
    public Bitmap blurredBitmap;
    public Canvas canvas = null;
    public Matrix matrix = null;
    public Canvas canvas2 = null;
    public Matrix matrix2 = null;
    public Canvas previewCanvas = null;
    public boolean initialized = false;
    public Allocation input;
    public Allocation scaled;
    public Allocation bitmapAllocation;
    public Allocation output;
    public ScriptIntrinsicBlur script;
    public ScriptIntrinsicYuvToRGB yuvScript;
    public Allocation yuv;
    public Allocation rotatedAllocation;
    public Allocation resultAllocation = null;
    public Bitmap yuvBitmap;
    public int processId = -1;
    public int threadCount = 1;
    public int bitmapWidth;
    public int bitmapHeight;
    public int[] pixels = null;
    public byte[] yuvBytes = null;
    public float[][][][] outputs4d = null;
    public float[][] outputs2d = null;
    public float[][][] outputs3d = null;
    public Boolean busyFlag = false;
    public boolean running = false;
    public ByteBuffer imgData = null;
    public long lastRunTime = 0;
    public Bitmap previewBitmap;
    public Bitmap resultBitmap;
    public RenderScriptFilter frameState = new RenderScriptFilter();
    public boolean useGpu = false;
    public int lastRunId = -1;
    /**
     * Reused on every run with input size 129: inputArray holds imgData in slot 0, and outputMap
     * maps output 0 to outputs3d.
     */
    public Object[] inputArray = new Object[1];
    public Map<Integer, Object> outputMap = new HashMap<>();

    /**
     * First looks in the files directory for modelFile with "c" appended. Otherwise it copies
     * driveId with "x" appended, from the assetsDown folder under the files directory (created if
     * missing), to a private file of the same name, calls unpackModule, and returns the first
     * path. Any exception during the copy or unpack is logged and yields null. The context must be
     * a BaseForAllActivity.
     */
    public final File resolveModelFile(String driveId) throws IOException {
        File filesDir = context.getFilesDir();
        File file = new File(filesDir, modelFile + "c");
        if(file.exists())
            return file;
        else {
            File cacheDir = context.getFilesDir();
            String outDir = "assetsDown";
            File externalModelFolder = new File(cacheDir, outDir);
            if(!externalModelFolder.exists())
                externalModelFolder.mkdirs();
            String fileName = driveId + "x";
            File externalModelFile = new File(externalModelFolder, fileName);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(externalModelFile);
                FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);

                ((BaseForAllActivity) context).copyStreamSkipping(fis, fos, false);
                ((BaseForAllActivity) context).unpackModule(((BaseForAllActivity) context), driveId);
                return file;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Reads under the same lock setBusy writes under, so a flag set on one thread is seen on
     * another.
     */
    public boolean isBusy(){
        synchronized (this){
            return busyFlag;
        }
    }

    public abstract boolean acceptsScore(float score);
    public abstract int getInputSize();

    /**
     * Clears busy under the lock; running is a plain field written without it.
     */
    public void stop(){
        this.setBusy(false);
        running = false;
    }

    /**
     * Creates the interpreter once and caches it, so later changes to useGpu or inputSize do not
     * reload it. GPU mode reads a fixed file at the root of external storage. Input size 129 gets
     * cancellable options. Any other size uses default options. A failure is logged and leaves the
     * result null.
     */
    public final Interpreter loadInterpreter(){
        if(interpreter != null)
            return interpreter;

        try {
            if (useGpu) {
                if(interpreter == null) {
                    File file = new File(Environment.getExternalStorageDirectory(), "deeplabv3_257_mv_gpu.tflite");
                    interpreter = new Interpreter(file);
                }
            } else if (inputSize == 129) {
                if(interpreter == null) {
                    Interpreter.Options options = new Interpreter.Options();
                    // Any threadCount above 1 yields exactly two threads; 4 still gives 2.
                    if (threadCount > 1) {
                        options.setNumThreads(2);
                    }
                    options.setCancellable(true);
                    context.getAssets();
                    String path = modelFile;
                    File file = resolveModelFile(path);
                    interpreter = new Interpreter(file, options);
                }
            } else {
                if(interpreter == null) {
                    context.getAssets();
                    String path = modelFile;
                    File file = resolveModelFile(path);
                    interpreter = new Interpreter(file);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return interpreter;
    }

    /**
     * pid tags every output this model reports. pw by ph sizes the input bitmap, width by height
     * sizes scaledBitmap and bitmap, and bw by bh sizes blurredBitmap and rotatedBitmap. The
     * context must be a BaseForAllActivity. It always returns true and leaves initialized false.
     */
    public boolean init(int pid, Context ctx, RenderScript rs, int bw, int bh, int width, int height, int pw, int ph, int threadCount) {
        processId = pid;
        this.context = ctx;
        this.threadCount = threadCount;
        interpreter = loadInterpreter();
        // Four bytes per float and three channels per pixel: an inputSize of 129 gives 199,692
        // bytes, and 513 gives 3,158,028.
        imgData = ByteBuffer.allocateDirect(4 * inputSize * inputSize * 3);
        imgData.order(ByteOrder.nativeOrder());
        inputBitmap = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
        input = ((BaseForAllActivity)context).createAllocation(rs, inputBitmap);
        scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ((BaseForAllActivity)context).createAllocation(rs, scaledBitmap);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurredBitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        rotatedBitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        bitmapAllocation = ((BaseForAllActivity)context).createAllocation(rs,bitmap);
        output = ((BaseForAllActivity)context).createAllocation(rs,blurredBitmap);
        rotatedAllocation = ((BaseForAllActivity)context).createAllocation(rs,rotatedBitmap);


        initialized = false;
        return true;
    }

    public void setBusy(boolean flag){
        synchronized (this){
            busyFlag = flag;
        }
    }

    /**
     * Reads an inputSize by inputSize block of pixels, rows x and columns y, with the index
     * formula chosen by rotation. pixels and yuvBytes are sized on the first call only, so a later
     * bitmap larger than the first cannot fit. Any rotation other than 0, 90, 180 or 270 leaves i
     * at 0, so every entry repeats the first pixel.
     */
    public void fillInputBuffer(Bitmap bitmap, int rotation){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmapWidth = width;
        bitmapHeight = height;
        if(yuvBytes == null)
            yuvBytes = new byte[width * height*3];
        imgData.rewind();
        int i = 0;
        if(pixels == null)
            pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0,bitmap.getWidth(), 0, 0,bitmap.getWidth(), bitmap.getHeight());
        int offsetY = (bitmap.getHeight()-bitmapHeight)/2;
        int offsetX = (bitmap.getWidth()-bitmapWidth)/2;
        for (int x = 0; x < inputSize; x++){
            for (int y = 0; y < inputSize; y++){
                if (rotation == 0) {
                    i = (x + offsetY) * bitmap.getWidth() + (y + offsetX);
                } else if (rotation == 90) {
                    i = (y + offsetX)* bitmap.getWidth() + (bitmapWidth - 1 - x + offsetY) ;
                } else if (rotation == 180) {
                    i = (bitmapHeight - 1 - x + offsetY) * bitmap.getWidth() + (y + offsetX) ;
                } else if (rotation == 270) {
                    i = (y + offsetX)* bitmap.getWidth() + (x + offsetY) ;
                }
                int pixel = pixels[i];
                // Without GPU, the raw 0 to 255 channel values are stored. With GPU each value
                // maps to about -1 to 1: 255 gives (255 - 128) / 128 ≈ 0.992, and 0 gives -1.
                if(!this.useGpu) {
                    imgData.putFloat(((pixel >> 16) & 0xFF));
                    imgData.putFloat(((pixel >> 8) & 0xFF));
                    imgData.putFloat((pixel & 0xFF));
                }else{
                    imgData.putFloat((((pixel >> 16) & 0xFF)-128.f)/128.f);
                    imgData.putFloat((((pixel >> 8) & 0xFF)-128.f)/128.f);
                    imgData.putFloat(((pixel & 0xFF)-128.f)/128.f);
                }
            }
        }
        imgData.position(0);
    }

    /**
     * Reads imgData as it stands, so fillInputBuffer must run first. An exception clears busy and
     * is logged; on success, busy is left unchanged.
     */
    public void runInference(int frameId) {
        try {
            lastRunId = frameId;
            String msg = "bitmap: "+bitmapWidth + "x" + bitmapHeight;
            Log.e(msg, "");
            if(outputs2d == null)
                outputs2d = new float[inputSize][inputSize];

            if (useGpu) {
                if(outputs4d == null)
                    outputs4d = new float[1][inputSize][inputSize][21];
                interpreter = loadInterpreter();
                // Inference is skipped when CameraSettings.pendingCameraId is 1 and the flash is
                // off; the output arrays from the previous frame are then passed on unchanged.
                if(!(CameraSettings.pendingCameraId == 1 && !CameraSettings.flashEnabled))
                    interpreter.run(imgData, outputs4d);

                // Channel 15 of the 21 is thresholded above 15 into a 0/1 mask in outputs2d.
                // Indices run only to inputSize - 2, so the last row and column keep their earlier
                // values, which are zero at first.
                for (int i = 0; i < inputSize - 1; i++) {
                    for (int j = 0; j < inputSize - 1; j++) {
                        if (outputs4d[0][i][j][15] > 15.f){
                            outputs2d[i][j] = 1.f;
                        }else{
                            outputs2d[i][j] = 0.f;
                        }
                    }
                }
            } else if (inputSize == 129) {
                // Fills outputs3d with two values per pixel and leaves outputs2d untouched.
                if (outputs3d == null) {
                    outputs3d = new float[inputSize][inputSize][2];
                }

                interpreter = loadInterpreter();
                if(!(CameraSettings.pendingCameraId == 1 && !CameraSettings.flashEnabled)) {
                    inputArray[0] = imgData;
                    outputMap.put(0, outputs3d);
                    interpreter.runForMultipleInputsOutputs(inputArray, outputMap);
                }
            } else {
                // The interpreter writes one float per pixel straight into outputs2d.
                if(!(CameraSettings.pendingCameraId == 1 && !CameraSettings.flashEnabled)) {
                    interpreter = loadInterpreter();
                    interpreter.run(imgData, outputs2d);
                }
            }
            // Both output arrays are always sent, whichever branch ran, so receivers get the
            // unused one as null or stale.
            if(extractor != null) {
                extractor.onOutput(processId, frameId, outputs2d, outputs3d, this);
            }else{
                ((BaseForAllActivity)context).onPixelsReady(processId, frameId, outputs2d, outputs3d, this);
            }
        }catch(Exception e){
            setBusy(false);
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; the frame is handled later on BackgroundExecutor through ModelRunnable.
     */
    public void processAsync(final CameraActivity activity, final Bitmap bitmap, final long timestamp, final Allocation allocation) {

        BackgroundExecutor.execute(new ModelRunnable(this, activity, bitmap, timestamp, allocation));
    }
}
