// Stand-in for the AdMob mediation adapter (ad service, not rebuilt here): the class that keys the
// request's extras bundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
