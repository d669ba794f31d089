// Stand-in for Play Core's split install (app store, not rebuilt here): modules install at once, report
// INSTALLED to the registered listeners on the main thread, and are then listed as installed. What a
// module holds is read from the app's own assets.
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SplitInstallManager {
    static final Set<String> installedModules = Collections.synchronizedSet(new HashSet<String>());
    private static int lastSessionId = 0;

    private final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();

    public Set<String> getInstalledModules() {
        return new HashSet<>(installedModules);
    }

    public synchronized void registerListener(SplitInstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterListener(SplitInstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public Task<Integer> startInstall(SplitInstallRequest request) {
        final int sessionId;
        synchronized (SplitInstallManager.class) {
            sessionId = ++lastSessionId;
        }
        installedModules.addAll(request.getModuleNames());
        // Only one update, INSTALLED, is sent, with no bytes counted; Play Core's manager reports
        // states such as PENDING and DOWNLOADING before it.
        final SplitInstallSessionState state = new SplitInstallSessionState(sessionId,
                SplitInstallSessionStatus.INSTALLED, 0, 0, 0, request.getModuleNames());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<SplitInstallStateUpdatedListener> current;
                synchronized (SplitInstallManager.this) {
                    current = new ArrayList<>(listeners);
                }
                for (SplitInstallStateUpdatedListener listener : current) {
                    listener.onStateUpdate(state);
                }
            }
        });
        return new Task<>(sessionId, null);
    }

    public boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        // Always false here; Play Core's method starts the confirmation dialog when the state asks
        // for one and then returns true.
        return false;
    }
}
