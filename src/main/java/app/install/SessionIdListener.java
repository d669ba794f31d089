/*
 * Stores the id from a successful install request in the installer, after which StateListener
 * accepts every update from that session.
 */
package app.install;

import com.google.android.play.core.tasks.OnSuccessListener;

public class SessionIdListener implements OnSuccessListener<Integer> {
    public final ModuleInstaller installer;

    public SessionIdListener(ModuleInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void onSuccess(Integer sessionId) {
        installer.sessionId = sessionId;
    }
}
