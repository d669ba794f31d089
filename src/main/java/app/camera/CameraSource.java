/*
 * Abstract base for a camera source. Public fields hold the current capture settings (flash,
 * focus, zoom, exposure, sizes, frame rate) and state flags. Subclasses supply the support checks,
 * preview, capture start and stop, zoom and RenderScript processing. The description, bitmap and
 * release hooks do nothing here.
 */
package app.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.renderscript.RenderScript;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.List;

public abstract class CameraSource {
	public boolean flashEnabled = false;
	public String focusMode = android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;
	public boolean autoExposure = false;
	public int zoomLevel = 0;
	/**
	 * Volatile, so a write on one thread is visible to reads on another without locking.
	 */
	public volatile boolean cancelled = false;
	public int width,height,previewWidth,previewHeight;
	public int displayOrientation = 0;
	public String sceneMode = null;
	public int exposureCompensation = 0;
	public boolean stopped = false;
	public int frameRate;
	public CameraCharacteristics characteristics;
	public boolean enabled = true;
	public String getDescription() {
		return "";
	}
	public abstract boolean isSupported();
	public abstract String[] getSupportedFocusModes();
	public abstract List<String> getSupportedSizes();
	public abstract void startPreview(SurfaceHolder surfaceHolder, boolean alternativePreview);
	public int selectedIndex = -1;

	public abstract void setZoomLevel(int zoomLevel) throws Exception;

	public abstract void processWithRenderScript(RenderScript rs) throws Exception;

	public volatile boolean busy;
	public void onBitmapAvailable(Bitmap lastBitmap) {
		
	}
	public void release() {
		
	}
	public abstract void stopCapture();

	public abstract void startCapture();
	/**
	 * Combines the sensor's mounting angle with the display's current rotation into clockwise
	 * preview degrees, and any rotation outside the four constants counts as 0. For example, a
	 * back camera at 90 with the screen at 90 gives (90-90+360)%360 = 0, and a front camera at 270
	 * with the screen at 0 gives 270, mirrored to 90.
	 */
	public int getDisplayOrientation(Activity activity, int cameraOrientation, boolean front) {
		int degrees = 0;
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		if (front) {
			result = (cameraOrientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (cameraOrientation - degrees + 360) % 360;
		}
		return result;
	}

}
