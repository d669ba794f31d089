package app.install;

import android.content.IntentSender;

public class InstallResolutionRunnable implements Runnable {
    public final ModuleInstaller.StateListener listener;
    public final f.l.b.c.a.f.d_2 update;

    public InstallResolutionRunnable(ModuleInstaller.StateListener listener, f.l.b.c.a.f.d_2 update) {
        this.listener = listener;
        this.update = update;
    }

    @Override
    public void run() {
        try {
            // The outcome comes back to the activity under request code 1111. If sending fails,
            // the install is marked failed with status 2.
            listener.installer.installManager.a(update, listener.installer.activity, 1111);
        } catch (IntentSender.SendIntentException ex) {
            listener.installer.installStatus = 2;
            ex.printStackTrace();
        }
    }
}
