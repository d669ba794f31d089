/*
 * Runnable that, when run, dismisses the progress dialog held by the shared ProgressDialogHelper
 * instance.
 */
package app.camera2;

import app.ui.ProgressDialogHelper;
import com.braveno.VideoTrim;

public class StartEffectTask implements Runnable {

    public StartEffectTask(VideoTrim.EffectListener listener) {
    }

    @Override
    public void run() {
        ProgressDialogHelper progressDialogHelper = ProgressDialogHelper.getInstance();
        progressDialogHelper.dismiss();
    }
}
