/*
 * Background task that hands the current mask source bitmap to a FileExtractor, rotating it first
 * when an orientation is set, and then shows the extractor's result. doInBackground calls setup
 * with the hosting PaintScreen and this task. onProgressUpdate shows reported percentages in the
 * module installer's progress display. onPostExecute hides that display and calls drawResult.
 * activityRef, refreshed and progressLabel are inherited from ProgressTask.
 */
package com.draletro;

import android.app.Activity;
import android.graphics.Bitmap;

import com.braveno.FileExtractor;

import app.install.ModuleInstaller;
import app.task.ProgressTask;

import java.lang.ref.WeakReference;

public class ImageLoadTask extends ProgressTask {

    public final LayoutReadyListener layoutListener;
    public final int orientation;
    public final FileExtractor extractor;


    public ImageLoadTask(LayoutReadyListener layoutListener, int orientation, FileExtractor extractor) {
        this.layoutListener = layoutListener;
        this.orientation = orientation;
        this.extractor = extractor;
    }


    @Override
    public Object doInBackground(Object[] arrayOfObject) {
        final FileExtractor fileExtractor;
        // Element 0 must be the PaintScreen; LayoutReadyListener passes new Activity[]{screen,
        // null, null}. The reference is weak, so every later use first checks get() for null.
        activityRef = new WeakReference<>((Activity) arrayOfObject[0]);
        // Rotate the image before processing unless the orientation is 0


        if(orientation == 0) {


            if(activityRef.get() != null) {
                (fileExtractor = extractor).setup((PaintScreen)activityRef.get(),layoutListener.screen.renderScript,layoutListener.paintView.maskSourceBitmap, orientation, this);
            }

        } else{
            try {

                Bitmap imagenFichero = layoutListener.screen.rotateBitmap(layoutListener.paintView.maskSourceBitmap, orientation);


                if(activityRef.get() != null) {
                    (fileExtractor = extractor).setup((PaintScreen)activityRef.get(),layoutListener.screen.renderScript, imagenFichero, orientation, this);

                }

            } catch (Exception ex) {
                // A failed rotation skips setup but still returns normally, so onPostExecute runs
                // drawResult anyway.
                ex.printStackTrace();
            }
        }

        return 1;
    }

    @Override
    public void onPostExecute(Object object) {
        object = (Integer)object;
        if(activityRef.get() != null) {
            ModuleInstaller.hideProgress((PaintScreen)activityRef.get());
            extractor.drawResult((PaintScreen)activityRef.get());

        }


    }

    @Override
    public void onProgressUpdate(Object[] progressArray) {
        Integer[] integers;
        if ((integers = (Integer[])progressArray).length > 0)
            if (integers[0] == 101) {
                if (activityRef.get() != null)
                    ModuleInstaller.hideProgress((PaintScreen)activityRef.get());
                if (!refreshed) {
                    refreshed = true;
                    if (activityRef.get() != null)
                        ((PaintScreen)activityRef.get()).showFacesDialogOnUiThread();
                }
            } else if (activityRef.get() != null) {
                ModuleInstaller.showProgress((PaintScreen)activityRef.get(), integers[0], progressLabel + ": " + integers[0] + " %");
            }
    }
}
