// Stand-in for Play Core's SplitCompat (app store, not rebuilt here): modules live in the app itself, so
// installing them into a context always succeeds at once.
package com.google.android.play.core.splitcompat;

import android.content.Context;

public class SplitCompat {
    public static boolean install(Context context) {
        return true;
    }
}
