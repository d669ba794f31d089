/*
 * Turns a screen pixel and a view-space depth into a view-space ray vector, which is written into
 * the caller's SimpleVector and also returned.
 */
package render.shadow;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;

public final class ViewRays
{
	static
	{
		new Matrix();
	}
	
	public static SimpleVector computeViewRay(Camera camera, FrameBuffer fb, int x, int y, float depth, SimpleVector viewRay)
	{
	    // The FOV is recalculated for this buffer's size before getFOV is read below.
	    camera.calcFOV(fb.width, fb.height);
	
		//compute the screen center shifted by the frustum and viewport offsets
		float near_x = fb.middleX + camera.frustumOffsetX * fb.middleX;
		float right_x = near_x + fb.middleX * 2f * Viewport.shiftX;
		
		float near_y = fb.middleY + camera.frustumOffsetY * fb.middleY;
		float right_y = near_y + fb.middleY * 2f * Viewport.shiftY;
		
		float cameraScale = camera.getFOV();
		// The pixel's offset from the shifted center is multiplied by depth and divided by the
		// per-axis scale and the FOV, so x and y grow linearly with depth while z equals depth.
		float viewRayX = (x - right_x) * depth / camera.scaleX / cameraScale;
		float viewRayY = (y - right_y) * depth / camera.scaleY / cameraScale;
		
		viewRay.set(viewRayX, viewRayY, depth);
		return viewRay;
	}
}
