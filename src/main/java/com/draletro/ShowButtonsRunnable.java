/*
 * Reveals the eraser and draw buttons once painting is ready. The face chooser button and its
 * tooltip appear only when faceChooserEnabled is true, which LayoutReadyListener set from the
 * bitmap and the background setting.
 */
package com.draletro;

import android.view.View;

import com.braveno.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ShowButtonsRunnable implements Runnable {

	public final RedrawLoop redrawLoop;

	public ShowButtonsRunnable(RedrawLoop redrawLoop) {
		this.redrawLoop = redrawLoop;
	}

	@Override
	public void run() {
		// One local is reused for all three buttons.
		FloatingActionButton zoomToggler = redrawLoop.screen.findViewById(R.id.eraserFrente);
		zoomToggler.setVisibility(View.VISIBLE);

		boolean usuarioSeleccionoImagenTemporalCamara = redrawLoop.paintView.faceChooserEnabled;
		zoomToggler = redrawLoop.screen.findViewById(R.id.chooseFaces);
		if(usuarioSeleccionoImagenTemporalCamara) {
			zoomToggler.setVisibility(View.VISIBLE);
			redrawLoop.screen.requestChooseFacesTooltip();
		} else
			zoomToggler.setVisibility(View.GONE);

		zoomToggler = redrawLoop.screen.findViewById(R.id.drawFrente);
		zoomToggler.setVisibility(View.VISIBLE);
	}
}
