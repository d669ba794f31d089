/*
 * Runs once, after the paint layout is first measured, to decide how the loaded bitmap is
 * prepared. Settings in BraveNoPrefs choose between starting an ImageLoadTask on the mask source
 * bitmap and simply refreshing the layer bitmap. Either way, SpinnerSetupRunnable is queued on the
 * UI thread to finish the screen's setup, and this also happens when bitmap is null.
 */
package com.draletro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.ViewTreeObserver;

import com.braveno.FileExtractor;
import com.draletro.elements.PaintView;

import app.install.ModuleInstaller;

import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;

public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final PaintScreen screen;
    public final Bitmap bitmap;
    public final PaintView paintView;
    public final PaintView otherPaintView;


    public LayoutReadyListener(PaintScreen screen, Bitmap bitmap, PaintView paintView, PaintView otherPaintView) {
        this.screen = screen;
        this.bitmap = bitmap;
        this.paintView = paintView;
        this.otherPaintView = otherPaintView;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first keeps later layout passes from repeating this setup.
        screen.paintBaseLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        if (bitmap != null) {
            paintView.faceChooserEnabled = true;
            SharedPreferences settings = screen.getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE);
            final int cameraFuente = settings.getInt("cameraFuente", 0);

            // The default of -1 makes an absent setting behave like any value other than 1.
            int tipoFondoUsado = settings.getInt("usarFondoOriginal", -1);
            if(tipoFondoUsado == 1)paintView.faceChooserEnabled = false;

            // Processing is skipped when cameraFuente is 2 or the original background is used.
            // With tipoFondoUsado equal to 1, neither processing nor refreshLayerBitmap runs.
            if(screen.shouldProcessImage && cameraFuente!=2 && tipoFondoUsado != 1) {

	           final int orientation = settings.getInt("ImagenRotation", 0);
                screen.prepareMaskEditing(paintView, paintView.maskSourceBitmap.getWidth(), paintView.maskSourceBitmap.getHeight());

	            final FileExtractor fileExtractor = new FileExtractor(paintView);
                // The split-install manager is created lazily and kept on the screen for later
                // checks.
                if(screen.loader == null)
                    screen.loader = SplitInstallManagerFactory.create(screen);
                // Refresh the screen when the assetsFS module is installed
                if(screen.loader != null && ModuleInstaller.isModuleInstalled("assetsFS",screen, screen.loader))
                     screen.showFacesDialogOnUiThread();
                new ImageLoadTask(LayoutReadyListener.this, orientation, fileExtractor).execute(new Activity[]{screen, null, null});

            } else {
                if(tipoFondoUsado != 1)
                 screen.refreshLayerBitmap(paintView);

            }

        }
        screen.runOnUiThread(new SpinnerSetupRunnable(this));

    }
}
