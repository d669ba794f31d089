/*
 * Polls every 100 ms until the PaintView becomes active, redrawing the spinner and an optional
 * overlay in the meantime. Once the view is active, it refreshes it through scriptIntrinsic, frees
 * the mask bitmap and hands control to ShowButtonsRunnable on the UI thread, which ends the loop.
 */
package com.draletro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.draletro.elements.PaintView;

import app.spinner.SpinnerView;

public class RedrawLoop implements Runnable {

	public final PaintScreen screen;
	public final PaintView paintView;
	public final SpinnerView spinnerView;
	public final Canvas spinnerCanvas;
	public final Bitmap overlayBitmap;
	public final Canvas overlayCanvas;
	public final int width;
	public final int height;

	public RedrawLoop(PaintScreen screen, PaintView paintView, SpinnerView spinnerView, Canvas spinnerCanvas,
			Bitmap overlayBitmap, Canvas overlayCanvas, int width, int height) {
		this.screen = screen;
		this.paintView = paintView;
		this.spinnerView = spinnerView;
		this.spinnerCanvas = spinnerCanvas;
		this.overlayBitmap = overlayBitmap;
		this.overlayCanvas = overlayCanvas;
		this.width = width;
		this.height = height;
	}

	@Override
	public void run() {
		if(!paintView.active) {
			// While the screen builds its drawing cache, drawing is skipped but polling continues.
			if(!screen.buildingDrawingCache) {
				spinnerView.draw(spinnerCanvas);
				if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
					// Offsets use integer division: with width 801 and height 600 the overlay
					// lands at (200, 150).
					overlayCanvas.drawBitmap(overlayBitmap, width / 4, height / 4, new Paint());
				}
				paintView.invalidate();
			}
			// Keep redrawing until the paint view becomes active
			paintView.postDelayed(this, 100);
		} else {
			paintView.scriptIntrinsic.refreshView(paintView);
			paintView.recycleMaskBitmap();

			screen.runOnUiThread(new ShowButtonsRunnable(this));
		}
	}
}
