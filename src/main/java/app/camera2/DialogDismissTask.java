/*
 * Runnable that dismisses the alert dialog held by the given trim listener when it runs.
 */
package app.camera2;

import com.braveno.VideoTrim;

public class DialogDismissTask implements Runnable {

    public final VideoTrim.TrimListener dialog;

    public DialogDismissTask(VideoTrim.TrimListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.alertDialog.dismiss();
    }
}
