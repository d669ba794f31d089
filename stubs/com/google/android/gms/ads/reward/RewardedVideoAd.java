// Stand-in for Google Mobile Ads' RewardedVideoAd (ad service, not rebuilt here): the lifecycle calls the
// editor makes; no rewarded ad ever loads.
package com.google.android.gms.ads.reward;

import android.content.Context;

public interface RewardedVideoAd {
    void destroy(Context context);

    void pause(Context context);

    void resume(Context context);
}
