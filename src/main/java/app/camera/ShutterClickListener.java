/*
 * Handles a tap that abandons the current job, in the order the activity needs. It dismisses the
 * shared progress dialog, clears the owner's saved preferences and stops processors. Then, on the
 * UI thread, it sets renderState.stopped and calls confirmExit.
 */
package app.camera;

import android.view.View;

import app.ui.ProgressDialogHelper;

/**
 * Cierra el dialogo de progreso, detiene los procesadores y solicita la salida.
 */
public class ShutterClickListener implements View.OnClickListener {
    public final VideoProcessor owner;


    public ShutterClickListener(VideoProcessor cp) {
        owner = cp;
    }

    @Override
    public void onClick(View v) {
        ProgressDialogHelper.getInstance().dismiss();
        owner.clearSavedPreferences();

        owner.activity.stopProcessors();
        owner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                owner.activity.renderState.stopped = true;
                owner.activity.confirmExit();
            }
        });
    }
}
