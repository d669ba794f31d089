package app.camera;

import android.app.Activity;
import android.content.SharedPreferences;

import app.media.listener.ProgressCallback;
import app.ui.ProgressDialogHelper;
import com.braveno.R;

/**
 * Muestra el progreso en el dialogo y arranca el procesado al terminar.
 */
public class VideoProgressCallback implements ProgressCallback {

    public final RecordingScreen owner;

    public VideoProgressCallback(RecordingScreen cp) {
        owner = cp;
    }

    @Override
    public void onProgress(double aDouble) {
         // The fraction 0..1 becomes a percent, e.g. 0.42 gives 42.
         ProgressDialogHelper.getInstance().setProgress((int) (aDouble * 100));
    }

    @Override
    public void onCompleted(int aInt) {
        // The dialog always closes, but processing starts only for code 0.
        ProgressDialogHelper.getInstance().dismiss();
        if (aInt == 0)
            owner.startProcessing();
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onFailed(Throwable target) {
        if (owner.progressOverlay != null)
            owner.progressOverlay.setMessage(owner.activity.getString(R.string.error_video_selected));
        Activity activity = owner.activity;
        if (activity != null) {
            // Removes the saved source keys so the failed video is not picked again. commit writes
            // them out before returning.
            SharedPreferences pref = activity.getSharedPreferences("BraveNoPrefs", 0);
            SharedPreferences.Editor e = pref.edit();
            e.remove("cameraFuente");
            e.remove("rutaFichero");
            e.commit();
        }
    }
}
