package com.braveno;

import com.google.android.play.core.missingsplits.MissingSplitsManager;
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory;
import com.google.android.play.core.splitcompat.SplitCompatApplication;

public class FusionApplication extends SplitCompatApplication {
  @Override
  public void onCreate() {
    MissingSplitsManager checker = MissingSplitsManagerFactory.create(this);
    // Skip initialization when the app was disabled because required splits are missing.
    if (checker.disableAppIfMissingRequiredSplits()) {
      // Returning here also skips super.onCreate().
      return;
    }
    // Runs only when no required split is missing, and before super.onCreate().
    f.h.g.b.a.b_2.a(this);
    super.onCreate();

  }
}
