/*
 * Sets the shared installer's installStatus to 2, the failure value, when the watched Play Core
 * task fails; the exception is discarded.
 */
package app.install;

import com.google.android.play.core.tasks.OnFailureListener;

public class InstallFailureListener implements OnFailureListener {
    public final ModuleInstaller installer;

    public InstallFailureListener(ModuleInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void onFailure(Exception exception) {
        installer.installStatus = 2;
    }
}
