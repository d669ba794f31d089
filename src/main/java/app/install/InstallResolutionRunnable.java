/*
 * Posted by StateListener to the UI thread when a session needs user confirmation, it opens Play's
 * confirmation dialog for that session state from the installer's activity.
 */
package app.install;

import android.content.IntentSender;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;

public class InstallResolutionRunnable implements Runnable {
    public final ModuleInstaller.StateListener listener;
    public final SplitInstallSessionState update;

    public InstallResolutionRunnable(ModuleInstaller.StateListener listener, SplitInstallSessionState update) {
        this.listener = listener;
        this.update = update;
    }

    @Override
    public void run() {
        try {
            listener.installer.installManager.startConfirmationDialogForResult(update, listener.installer.activity, 1111);
        } catch (IntentSender.SendIntentException ex) {
            // If the dialog cannot be launched, the install counts as failed, so anything waiting
            // on installStatus is released.
            listener.installer.installStatus = 2;
            ex.printStackTrace();
        }
    }
}
