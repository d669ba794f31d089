/*
 * Finishes screen setup on the UI thread after layout: it applies the brush paint, redraws both
 * paint views and styles the zoom button and brush size bar. It then binds the layer spinner to
 * screen.imageItems through an ImageSpinnerAdapter with a SpinnerItemListener. It ends by
 * selecting the main paint view's layer.
 */
package com.draletro;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.Spinner;

import com.braveno.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.draletro.elements.PaintingView;

import app.gallery.ImageSpinnerAdapter;

public class SpinnerSetupRunnable implements Runnable {
	
	public final LayoutReadyListener layoutListener;

    public SpinnerSetupRunnable(LayoutReadyListener layoutListener) {
    	this.layoutListener = layoutListener;
      
    }

    @Override
    public void run() {
        PaintScreen.applyBrushPaint(layoutListener.screen, (PaintingView) layoutListener.paintView);
        layoutListener.screen.adjustLayoutForAds(0.0F);
       
        layoutListener.otherPaintView.invalidate();
        layoutListener.paintView.invalidate();
        ((FloatingActionButton) layoutListener.screen.findViewById(R.id.zoom)).setBackgroundTintList(ColorStateList.valueOf(Color.RED));

        layoutListener.screen.brushSizeLayout = layoutListener.screen.findViewById(R.id.seekBarSizeBrushLayout);
        Spinner spinner;
        // R.id.drawFrente corresponds to another fab
        FloatingActionButton auxButton = layoutListener.screen.findViewById(R.id.drawFrente);
        // Right padding is half the button height converted from pixels to dp and rounded. A 168
        // px button at 480 dpi gives 168 / 2 = 84, which divided by 3.0 gives 28. A button that
        // has not been measured gives 0.
        layoutListener.screen.brushSizeLayout.setPadding(0, 0, (int) (float) Math.round(auxButton.getHeight() / 2 / (Resources.getSystem().getDisplayMetrics().densityDpi / 160f)), 0);
        spinner = layoutListener.screen.findViewById(R.id.spinner);
        spinner.getBackground().setColorFilter(layoutListener.screen.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        layoutListener.screen.imageAdapter = new ImageSpinnerAdapter(layoutListener.screen, R.layout.spinner_row, R.layout.spinner_row_base, R.id.txt, layoutListener.screen.imageItems);
        spinner.setAdapter(layoutListener.screen.imageAdapter);
        SpinnerItemListener spinnerItemListener = new SpinnerItemListener(this);
        spinner.setOnItemSelectedListener(spinnerItemListener);
        // Selecting the paint view's layer directly sets the initial layer without waiting for a
        // spinner event.
        layoutListener.screen.selectLayer((PaintingView) layoutListener.paintView);
    }

   
}
