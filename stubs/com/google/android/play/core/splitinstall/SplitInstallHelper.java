// Stand-in for Play Core's split install (app store, not rebuilt here): the app's own code and assets
// already hold every module, so there is nothing to refresh.
package com.google.android.play.core.splitinstall;

import android.content.Context;

public class SplitInstallHelper {
    public static void updateAppInfo(Context context) {
    }
}
