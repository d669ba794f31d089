/*
 * Drives one device camera through the legacy android.hardware.Camera API and feeds its NV21
 * preview frames to segmentation processors. setZoomLevel chooses the camera, opens it, settles
 * preview size, picture size, fps range, ISO, focus and white balance, and stores the frame
 * dimensions in inherited fields. startPreview must follow it, because it returns early without an
 * open camera. onPreviewFrame works only while the processing flag set by startPreview is true: it
 * copies each frame into a RenderScript allocation sized from frameRate and zoomLevel and hands it
 * to the activity. startCapture releases the camera, and setZoomLevel also calls it before
 * reopening.
 */
package app.camera;

import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.view.SurfaceHolder;

import app.vision.SegmentationModel;

import com.braveno.ActivityForCamera;
import com.braveno.CameraActivity;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Camera controller based on the legacy android.hardware.Camera API.
 */
public class CameraController extends CameraSource implements Camera.PreviewCallback {
	/**
	 * Working parameter set; setZoomLevel rereads it after applying it, so afterwards it reflects
	 * what the camera accepted.
	 */
	public Camera.Parameters parameters;
	public Camera camera;
	public Camera.CameraInfo cameraInfo;
	/**
	 * Settable ISO key, derived from isoKey by removing "-values".
	 */
	public String isoParamName = null;
	// The flattened parameter key that lists the ISO values
	public String isoKey = null;
	/**
	 * Raw comma-separated ISO option list read from the camera, or null.
	 */
	public String isoValue = null;
	public ActivityForCamera activity = null;
	/**
	 * Stays 1 until setZoomLevel picks a real camera id.
	 */
	public int deviceCameraId = 1;
	public int widthMinusHeight = 0;
	/**
	 * Nanoseconds of callback time gathered since the last activity.updateFps call.
	 */
	public double	frameTimeSum;
	/**
	 * Time of the last frame handed to a processor; it does not advance on dropped frames.
	 */
	public long	lastUpdateTime;
	/**
	 * Time of the last preview callback, whether or not the frame was processed.
	 */
	public long	lastFrameTime;
	/**
	 * Moving average of the nanoseconds between processed frames, used for activity.frameRate.
	 */
	public double	smoothedFrameTime;
	
	/**
	 * value is kept in focusMode, but setZoomLevel and stopCapture apply it as a white balance
	 * mode.
	 */
	public CameraController(ActivityForCamera activityForCamera, String value) {
		Math.random();
		focusMode = value;
		selectedIndex = 1;
		activity = activityForCamera;
		this.frameTimeSum = 0;
		this.lastUpdateTime = System.nanoTime();
		this.lastFrameTime = System.nanoTime();
		this.smoothedFrameTime = 0;
		this.activity.fpsValue = 0.0;
	}

	/**
	 * Opens and configures the camera. resolucionCamara 0 picks a preview size automatically; any
	 * other value is a 1-based index into the supported preview sizes.
	 */
	@Override
	public void setZoomLevel(int resolucionCamara) throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		int camraCount = Camera.getNumberOfCameras();
		int frontCamera = -1;
		int backCamera = -1;
		// Records the first front-facing (facing 1) and the first back-facing (facing 0) camera
		// id.
		for (int k = 0; k < camraCount; k++) {
			Camera.getCameraInfo(k, info);
			if ((frontCamera == -1) && (info.facing == 1)) {
				frontCamera = k;
			}
			if ((backCamera == -1) && (info.facing == 0)) {
				backCamera = k;
			}
		}
		// Use the back camera when it is the only one, or when preferredFacing is set; otherwise the front camera
		deviceCameraId = ((frontCamera == -1) && (backCamera != -1)) || (((backCamera != -1) || (frontCamera == -1)) && (CameraSettings.preferredFacing != 0)) ? backCamera : frontCamera;
		try {
			// Releases the camera this object already holds, so Camera.open does not find the
			// device still in use.
			if (this.camera != null) {
				startCapture();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		this.camera = Camera.open(deviceCameraId);
		this.parameters = this.camera.getParameters();
		List<Camera.Size> previewSizes = this.parameters.getSupportedPreviewSizes();
		int currentSizeIndex = -1;
		Camera.Size previewSize = null;
		int fondoAncho = 0;

		if (resolucionCamara == 0) {
			try {
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inScaled = false;
				option.inJustDecodeBounds = true;
				// Only the bounds of the saved background image are decoded. The target area is
				// 0.75 of its pixel count, for example 1920x1080 gives 1555200, or 259200 with
				// useReducedArea.
				FileInputStream is2 = activity.getApplicationContext().openFileInput("fondoLast.png");
				BitmapFactory.decodeStream(is2, null, option);
				is2.close();
				fondoAncho = (int)(0.75f*option.outWidth * option.outHeight);
			} catch (Exception ex) {
				ex.printStackTrace();
				fondoAncho = 0;
			}
			if (CameraSettings.useReducedArea) {
				fondoAncho = fondoAncho / 6;
			}
			if (fondoAncho != 0) {
				// Size lists can be ascending or descending by width, so the two ends are
				// compared.
				boolean deMenorAMayor = (previewSizes.get(0).width < previewSizes.get(previewSizes.size() - 1).width);
				// index of the last landscape size larger than the target area (descending lists)
				int lastLargerIndex = -1;
				boolean found = false;
				for (int j = 0; j < previewSizes.size(); j++) {
					Camera.Size temp = previewSizes.get(j);
					// Ascending: the first landscape size whose area reaches the target wins. A
					// qualifying portrait size is kept only if nothing was chosen yet.
					if (deMenorAMayor) {
						if (temp.width * temp.height >= fondoAncho) {
							if (temp.width > temp.height) {
								currentSizeIndex = j;
								found = true;
								break;
							} else {
								if (currentSizeIndex == -1) {
									currentSizeIndex = j;
								}
							}
						}
					} else {
						if (temp.width * temp.height <= fondoAncho) {
							if (temp.width > temp.height) {
								currentSizeIndex = lastLargerIndex;
								found = true;
								break;
							} else {
								if (currentSizeIndex == -1) {
									currentSizeIndex = lastLargerIndex;
								}
							}
						} else {
							if (temp.width > temp.height) {
								lastLargerIndex = j;
							}
						}
					}
				}
				// With no match, falls back toward the larger sizes. With 8 sizes that is index 6
				// for an ascending list and 2 for a descending one.
				if (!found && currentSizeIndex == -1) {
					if (deMenorAMayor) {
						currentSizeIndex = previewSizes.size() - previewSizes.size() / 4;
					} else {
						currentSizeIndex = previewSizes.size() / 4;
					}
				}
			} else {
				// Without a background image, the middle size is used.
				currentSizeIndex = previewSizes.size() / 2;
			}
			if (currentSizeIndex < 0) {
				currentSizeIndex = previewSizes.size() / 2;
			}
			if (currentSizeIndex > previewSizes.size() - 1) {
				currentSizeIndex = previewSizes.size() / 2;
			}
			previewSize = previewSizes.get(currentSizeIndex);
			// Stored 1-based, the same convention resolucionCamara uses.
			activity.currentSizeIndex = currentSizeIndex + 1;
		} else {
			// Out-of-range manual values are reset to the middle. With 10 sizes, 12 becomes 5,
			// which is list index 4.
			if (resolucionCamara < 0) {
				resolucionCamara = previewSizes.size() / 2;
			}
			if (resolucionCamara > previewSizes.size()) {
				resolucionCamara = previewSizes.size() / 2;
			}
			previewSize = previewSizes.get(resolucionCamara - 1);
			activity.currentSizeIndex = resolucionCamara;
		}
		// An aspect below 1.5, such as 4:3 at 1.33, marks the frame for square handling further
		// down. 16:9 at 1.78 clears the mark.
		float deMenorAMayor = 1.0f * previewSize.width / previewSize.height;
		if (deMenorAMayor < 1.5f) {
			exposureCompensation = 1;
		} else {
			exposureCompensation = 0;
		}
		this.parameters.setPreviewSize(previewSize.width, previewSize.height);
		if (camera != null) {
			// First pass: only picture sizes within 0.01 of the preview aspect count. Height rises
			// through the list until the first size taller than the preview, so the outcome
			// depends on list order. For a 1280x720 preview (1.778), 1920x1080 qualifies.
			List<Camera.Size> sizesGrandes = camera.getParameters().getSupportedPictureSizes();
			if (sizesGrandes != null) {
				if (sizesGrandes.size() > 0) {
					double ptg = (double) previewSize.width / previewSize.height;
					Camera.Size optimalSize = camera.new Size(0,0);
					for (int k=0; k<sizesGrandes.size();k++) {
						Camera.Size size0 =	sizesGrandes.get(k);
						double size0Ptg = (double) size0.width / (double) size0.height;
						if (Math.abs(size0Ptg - ptg) > 0.01f) {
							continue;
						}
						if (size0.height > optimalSize.height) {
							optimalSize = size0;
							if (size0.height > previewSize.height) {
								break;
							}
						}
					}
					// No aspect match: the same scan runs over all picture sizes.
					if (optimalSize.height == 0) {
						for (int k=0; k<sizesGrandes.size();k++) {
							Camera.Size size0 =	sizesGrandes.get(k);
							if (size0.height > optimalSize.height) {
								optimalSize = size0;
								if (size0.height > previewSize.height) {
									break;
								}
							}
						}
					}
					if (optimalSize.height > 0) {
						this.parameters.setPictureSize(optimalSize.width, optimalSize.height);
					}
				}
			}
		}
		this.parameters.setPreviewFormat(ImageFormat.NV21);
		// Takes the highest maximum fps, then the range with that maximum and the smallest min+max
		// sum, which is the widest range. Between [15000,30000] and [30000,30000], the first is
		// chosen.
		List<int[]> supportedFps = this.parameters.getSupportedPreviewFpsRange();
		if (supportedFps != null) {
			if (supportedFps.size() > 0) {
				int maximo = -1;
				for (int[] fps : supportedFps) {
					if (maximo < fps[1]) {
						maximo=fps[1];
					}
				}
				int targetIndex = -1;
				int reduccion = -1;
				int cont = 0;
				for (int[] fps : supportedFps) {
					if (maximo != -1) {
						if (fps[1] != maximo) {
							cont = cont + 1;
							continue;
						}
					}
					if (reduccion == -1) {
						reduccion = fps[0] + fps[1];
						targetIndex = cont;
					} else {
						if (reduccion > fps[0] + fps[1]) {
							reduccion = fps[0] + fps[1];
							targetIndex = cont;
						}
					}
					cont = cont + 1;
				}
				if (targetIndex > -1) {
					int[] targetRange = supportedFps.get(targetIndex);
					this.parameters.setPreviewFpsRange(targetRange[0], targetRange[1]);
				}
			}
		}

		// Flattened parameters are "key=value" pairs joined by ';'. The first key containing both
		// "iso" and "values" is taken as the ISO option list.
		String flatten = this.camera.getParameters().flatten();
		String[] split = flatten.split(";");
		this.isoKey = null;
		for (String cad : split) {
			if (cad.contains("iso") && cad.contains("values")) {
				this.isoKey = cad.substring(0, cad.indexOf('='));
				break;
			}
		}
		String isoValues;
		if (this.isoKey == null) {
			isoValues = null;
		} else {
			this.isoValue = this.camera.getParameters().get(this.isoKey);
			isoValues = this.isoValue;
			// The placeholder contains no "auto", so no ISO value gets set from it.
			if (isoValues == null) {
				isoValues = "ISO not supported";
			}
		}
		if (isoValues != null) {
			if (this.isoKey != null) {
				// For example "iso-values" yields "iso". The first option containing "auto", in
				// any case, is applied.
				this.isoParamName = this.isoKey.replace("-values", "");
				List<String> possibleValues = Arrays.asList(isoValues.split(","));
				for (String cad : possibleValues) {
					if (cad.toLowerCase().contains("auto")) {
						this.parameters.set(this.isoParamName, cad);
						break;
					}
				}
				this.parameters.get(this.isoParamName);
			}
		}
		// Prefers continuous picture focus, then auto. Otherwise the camera default stays.
		List<String> supportedFocusModes = this.parameters.getSupportedFocusModes();
		if (supportedFocusModes != null) {
			if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				this.parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else {
				if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					this.parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
			}
		}
		Camera.Parameters params  = this.parameters;
		List<String> whiteBalances = params.getSupportedWhiteBalance();
		if (whiteBalances != null) {
			// The constructor's string is applied only when the camera lists it as a white
			// balance.
			if (whiteBalances.contains(focusMode)) {
				params.setWhiteBalance(focusMode);
			}
		}
		this.parameters = params;
		this.cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(this.deviceCameraId, this.cameraInfo);
		displayOrientation = getDisplayOrientation(this.activity, this.cameraInfo.orientation, this.cameraInfo.facing == 1);
		// Parameters are applied and then reread, so the dimensions below are the ones the camera
		// uses.
		this.camera.setParameters(this.parameters);
		this.parameters = this.camera.getParameters();
		this.width = this.parameters.getPreviewSize().width;
		this.height = this.parameters.getPreviewSize().height;
		// frameRate and zoomLevel hold the full preview width and height. onPreviewFrame sizes its
		// NV21 allocation from them, so they must match the callback buffer, while width may be
		// narrowed below.
		frameRate = this.width;
		zoomLevel = this.height;
		widthMinusHeight = frameRate - zoomLevel;
		// Square mode on a landscape frame: 640x480 makes width 480.
		if ((exposureCompensation == 1) && (widthMinusHeight > 0)) {
			this.width = this.height;
		}
		Point screenSize = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
		// largestSize is whichever end of the list is wider.
		Camera.Size firstSize = previewSizes.get(0);
		Camera.Size largestSize = firstSize;
		if (previewSizes.get(previewSizes.size() - 1).width > firstSize.width) {
			largestSize = previewSizes.get(previewSizes.size() - 1);
		}
		float ratio = this.width * 1.0f / largestSize.width;
		ratio = ratio > 1.0f ? 1.0f : ratio;
		// width/4 is clamped to 140..200, so 1280 gives 200 and 400 gives 140.
		int widthMaximo = this.width / 4;
		if (widthMaximo < 140) {
			widthMaximo = 140;
		} else {
			if (widthMaximo > 200) {
				widthMaximo = 200;
			}
		}
		if (this.width > widthMaximo) {
			this.previewWidth = widthMaximo;
		} else {
			this.previewWidth = this.width;
		}
		this.previewWidth = 128;
		if (exposureCompensation == 0) {
			// Keeps the aspect: 128*720/1280 = 72. In square mode the height is 128.
			this.previewHeight = this.previewWidth * this.height / this.width;
		} else {
			this.previewHeight = 128;
		}
		int scaledHeight = this.previewWidth*this.height/this.width;
	}

	@Override
	public void release() {
	}
	@Override
	public String[] getSupportedFocusModes() {
		// Returns preview size labels with "Auto" first, so a label's position matches
		// resolucionCamara, where 0 means auto. Returns null before setZoomLevel.
		if (parameters == null) {
			return null;
		}
		List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
		if (supportedSizes == null) {
			return null;
		}
		String[] sizes = new String[supportedSizes.size() + 1]; // +1 para Auto
		int index = 0;
		sizes[index++] = "Auto"; // primera opción
		for (Camera.Size size : supportedSizes) {
			sizes[index++] = size.width + " x " + size.height;
		}
		return sizes;
	}
	@Override
	public boolean isSupported() {
		// True for a front-facing camera. It needs cameraInfo, which setZoomLevel sets.
		return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? true : false;
	}
	@Override
	public List<String> getSupportedSizes(){
		if (parameters == null) {
			return null;
		}
		// Returns white balance modes, or null before parameters exist.
		return parameters.getSupportedWhiteBalance();
	}
	@Override
	public void startCapture()
	{
		// Stops the preview, detaches the surface and the callback, clears the processing flag and
		// releases the camera. Each step logs its own exception, so release is still reached.
		synchronized (this) {
			if (camera != null) {
				try {
					camera.stopPreview();
				} catch (Exception err) {
					err.printStackTrace();
				}
				try {
					camera.setPreviewDisplay(null);
				} catch (Exception err) {
					err.printStackTrace();
				}
				try {
					autoExposure = false;
					camera.setPreviewCallback(null);
				} catch (Exception err) {
					err.printStackTrace();
				}
				camera.release();
			}
			camera = null;
		}
	}
	@Override
	public void stopCapture() {
		// Acts only when the inherited stopped flag is set, and clears it. It unlocks auto
		// exposure and white balance and reapplies the white balance mode.
		if (stopped) {
			stopped = false;
			if (this.camera != null) {
				try {
					Camera.Parameters cameraParameters = this.camera.getParameters();
					if (cameraParameters.isAutoExposureLockSupported()) {
						cameraParameters.setAutoExposureLock(false);
					}
					if (cameraParameters.isAutoWhiteBalanceLockSupported()) {
						cameraParameters.setAutoWhiteBalanceLock(false);
					}
					List<String> whiteBalances = cameraParameters.getSupportedWhiteBalance();
					if (whiteBalances != null) {
						if (whiteBalances.contains(focusMode)) {
							cameraParameters.setWhiteBalance(focusMode);
						}
					}
					this.camera.setParameters(cameraParameters);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
	}
	// Lists the ids of the front and back cameras
	public final String describeCameras() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		int cams = Camera.getNumberOfCameras();
		String result = "";
		for (int j = 0; j < cams; j++) {
			Camera.getCameraInfo(j, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result = result + " CAMARA FRONTAL ID: " + j;
			}
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				result = result + " CAMARA BACK ID: " + j;
			}
		}
		return result;
	}
	@Override
	public	void onPreviewFrame(byte[] frame, Camera camera) {
		// Frames arrive after the surface is attached but are ignored until startPreview sets the
		// processing flag.
		if (!autoExposure) {
			return;
		}
		long curNanos = System.nanoTime();
		// With smoothedFrameTime still 0, the double division yields Infinity rather than
		// throwing.
		activity.frameRate = 1000000000 / smoothedFrameTime;
		long timeDelta = curNanos - this.lastUpdateTime;
		// frameTime spans callbacks, while timeDelta spans back to the last processed frame,
		// because lastUpdateTime advances only at the end.
		long frameTime = curNanos - this.lastFrameTime;
		this.lastFrameTime = curNanos;
		frameTimeSum += frameTime;
		// Refreshes the activity's fps display roughly every 0.5 s of callback time.
		if (frameTimeSum > 500000000) {
			activity.updateFps();
			frameTimeSum = 0;
		}
		// With no free processor the frame is dropped, and the next timeDelta also covers it.
		SegmentationModel model = ((CameraActivity) activity).acquireFreeProcessor();
		if (model == null)
			return;
		// Created once per model as NV21 of frameRate x zoomLevel, then reused for every later
		// frame.
		if (model.resultAllocation == null) {
			model.resultAllocation = Allocation.createTyped(((CameraActivity)activity).renderScript,
				new Type.Builder(((CameraActivity)activity).renderScript, Element.createPixel(((CameraActivity)activity).renderScript,
					Element.DataType.UNSIGNED_8, Element.DataKind.PIXEL_YUV)).setYuvFormat(ImageFormat.NV21)
					.setX(frameRate).setY(zoomLevel).create(),
				Allocation.USAGE_SCRIPT);
		}
		try {
			// An unchecked copy skips type checks. A failing copy drops the frame.
			model.resultAllocation.copyFromUnchecked(frame);
		} catch (Exception err) {
			err.printStackTrace();
			return;
		}
		activity.dispatchFrame(model,model.resultAllocation);
		activity.onFrameDone();
		lastUpdateTime = curNanos;
		// Exponential average with weight 0.05: 33 ms smoothed and a 50 ms delta give 33.85 ms.
		smoothedFrameTime += (timeDelta - smoothedFrameTime) * 0.05;
	}
	@Override
	public void		processWithRenderScript(	RenderScript renderScript) throws Exception {
	}
	@Override
	public void startPreview(SurfaceHolder previewHolder, boolean isProcessing) {
		// Needs an open camera. Timing is reset so the first delta does not reach back to
		// construction.
		if (camera == null) {
			return;
		}
		try {
			lastUpdateTime = System.nanoTime();
			lastFrameTime = lastUpdateTime;
			camera.stopPreview();
			camera.setPreviewDisplay(previewHolder);
			camera.setPreviewCallback(this);
			camera.startPreview();
			// The processing flag is set only after the preview has started.
			autoExposure = isProcessing;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	@Override
	public	String getDescription() {
		try	{
			// Builds a readable camera count and id report, with any failure folded into the text.
			return "NumCameras es " + Camera.getNumberOfCameras() + " y las camaras son " + describeCameras();
		} catch (Exception e) {
			return "No se puede obtener completaReport por " + e.toString();
		}
	}
}
