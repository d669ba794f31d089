/*
 * Serves a single still bitmap in place of a live camera. onBitmapAvailable rotates the image and
 * sets width, height and a 512-wide preview size, and startPreview draws the stored bitmap and
 * ends the frame. The remaining camera overrides do nothing or return null or false.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.renderscript.RenderScript;
import android.view.SurfaceHolder;

import com.braveno.ActivityForCamera;

import java.util.List;

public class StillPhotoController extends CameraSource {
    public Bitmap rotatedBitmap;


    public ActivityForCamera activity;

    /**
     * displayOrientation is fixed at 90 for still photos.
     */
    public StillPhotoController(ActivityForCamera activity) {

        super();
        displayOrientation = 90;
        this.activity = activity;
    }

    @Override
    public void onBitmapAvailable(Bitmap b) {
        // flashEnabled marks a landscape input here. Landscape is turned -180 and portrait -90, so
        // a 1000x2000 image becomes 2000x1000 and previewHeight is 512*1000/2000 = 256.
        flashEnabled = false;
        if (b.getWidth() > b.getHeight()) {
            flashEnabled = true;
        }
        Matrix matrix = new Matrix();
         if(flashEnabled) {
             matrix.postRotate(-180);
         }else{
             matrix.postRotate(-90);
         }

        rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

        width = rotatedBitmap.getWidth();
        height = rotatedBitmap.getHeight();
        int RECORDING_WIDTH_EXPORT = 512;
        previewWidth = RECORDING_WIDTH_EXPORT;
        previewHeight= previewWidth * height / width;
        // createBitmap can return the source itself, so the input is recycled only when a new
        // bitmap was made.
        if (b != rotatedBitmap)
            b.recycle();
    }

    @Override
    public void startPreview(SurfaceHolder surface, boolean surfaceCreated) {
        // Landscape inputs are drawn with 270 and the others with 0.
        if (flashEnabled)
            activity.drawBitmap(null, true, rotatedBitmap, null, 270);
        else
        activity.drawBitmap(null, true, rotatedBitmap, null, 0);
        activity.endFrame();
    }


    @Override
    public void setZoomLevel(int tamanioPre) throws Exception {
    }

    @Override
    public void processWithRenderScript(RenderScript rs) throws Exception {
    }

    @Override
    public String[] getSupportedFocusModes() {
        return null;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public List<String> getSupportedSizes() {
        return null;
    }

    @Override
    public void startCapture() {

    }

    @Override
    public void stopCapture() {

    }


}
