/*
 * Forwards transcoder events to owner. Progress goes to the shared dialog, and a completion with
 * result 0 dismisses it and starts processing. A failure shows an error message and removes the
 * cameraFuente and rutaFichero keys from the private preferences.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.otaliastudios.transcoder.TranscoderListener;

import app.ui.ProgressDialogHelper;
import com.braveno.R;

/**
 * Muestra el progreso en el dialogo y arranca el procesado al terminar.
 */
public class VideoProgressCallback implements TranscoderListener {

    public final VideoProcessor owner;

    public VideoProgressCallback(VideoProcessor cp) {
        owner = cp;
    }

    @Override
    public void onTranscodeProgress(double aDouble) {
         // The fraction is shown as a percentage, so 0.42 gives 42.
         ProgressDialogHelper.getInstance().setProgress((int) (aDouble * 100));
    }

    @Override
    public void onTranscodeCompleted(int aInt) {
        ProgressDialogHelper.getInstance().dismiss();
        // The dialog closes for any result, but processing starts only for code 0.
        if (aInt == 0)
            owner.startProcessing();
    }

    @Override
    public void onTranscodeCanceled() {

    }

    @Override
    public void onTranscodeFailed(Throwable target) {
        if (owner.progressOverlay != null && owner.activity != null)
            owner.progressOverlay.setMessage(owner.activity.getString(R.string.error_video_selected));
        Activity activity = owner.activity;
        if (activity != null) {
            SharedPreferences pref = activity.getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = pref.edit();
            e.remove("cameraFuente");
            e.remove("rutaFichero");
            // commit writes synchronously before returning.
            e.commit();
        }
    }
}
