// Stand-in for Play Core's missing-splits check (app store, not rebuilt here): the app is installed whole,
// so no required split is ever missing and the app is never disabled.
package com.google.android.play.core.missingsplits;

public class MissingSplitsManager {
    public boolean disableAppIfMissingRequiredSplits() {
        return false;
    }
}
