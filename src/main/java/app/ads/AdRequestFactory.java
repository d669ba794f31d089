/*
 * Builds AdMob ad requests from a lazily created shared factory, adding the non-personalized ads
 * flag when a stored preference asks for it.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public class AdRequestFactory {
    public static AdRequestFactory instance = null;
    public RewardedVideoAd listener;

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static AdRequestFactory getInstance() {
        return (instance != null) ? instance
                : (instance = new AdRequestFactory());
    }

    public AdRequest createAdRequest(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "BraveNoPrefs", Context.MODE_PRIVATE
        );
        boolean showNonPersonalized = preferences.getBoolean(
                "mShowNonPersonalizedAdRequests", false
        );
        Bundle extras = new Bundle();
        // When the preference is unset or false, the bundle stays empty and a personalized request
        // results; the bundle is attached to the builder either way.
        if (showNonPersonalized) {
            extras.putString("npa", "1");
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        return builder.build();
    }
}
