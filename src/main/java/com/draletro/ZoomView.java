/*
 * Round magnifier view: after its image, it draws a circle filled with a tiled checkerboard shader
 * and, when borderPaint is set, a border ring, with both drawn under a canvas scale. containsPoint
 * tests screen coordinates against the view's on-screen bounds. toggleSide moves the view between
 * the parent's left and right edges, and the view never consumes touches.
 */
package com.draletro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braveno.R;

public class ZoomView extends ImageView {
	

    // For the magnifier
    public Paint checkerPaint;
    /**
     * Canvas zoom that onDraw uses only when borderPaint is set.
     */
    public float scale = 2f;
    public Rect bounds = new Rect();
    public int[] screenLocation = new int[2];
    /**
     * Assumes the view starts aligned to the parent's left; toggleSide flips it.
     */
    public boolean alignedLeft = true;
    public Paint borderPaint;

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		checkerPaint = new Paint();
		checkerPaint.setStyle(Paint.Style.FILL);
		Bitmap checkerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transp);
		BitmapShader checkerShader = new BitmapShader(checkerBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

	    checkerPaint.setShader(checkerShader);
	}
	  
	public ZoomView(Context context) {
		this(context, null);
	}
	    
    public boolean containsPoint(float x, float y) {
        getDrawingRect(bounds);
        getLocationOnScreen(screenLocation);
        // Shifting the drawing rect by the view's screen position puts it in screen coordinates. A
        // 300×300 view at (100, 200) covers (100, 200)–(400, 500), so the point (150, 250) hits.
        bounds.offset(screenLocation[0], screenLocation[1]);
        return bounds.contains((int) x, (int) y);
    }
	
	public void toggleSide() {
		// The view is hidden while its alignment rules change and shown again afterwards.
		setVisibility(View.GONE);
		alignedLeft = !alignedLeft;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

		if (alignedLeft) {
			params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		} else {
			params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		}
		setVisibility(View.VISIBLE);
	}

	@Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderPaint != null) {
            canvas.scale(scale, scale);

            // Centre and radius are divided by scale so the scaled circle still fills the view:
            // width 200 and scale 2 give a centre and radius of 50, drawn as 100.
            canvas.drawCircle(getWidth() / (2 * scale), getHeight() / (2 * scale), getWidth() / (2 * scale),
                    checkerPaint);
            canvas.drawCircle(getWidth() / (2 * scale), getHeight() / (2 * scale), getWidth() / (2 * scale),
                    borderPaint);

        } else {
        	canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, checkerPaint);
        }
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
