package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;

import f.l.b.a.a.c_2;
import f.l.b.a.a.s.b_2;

public class AdRequestFactory {
    public static AdRequestFactory instance = null;
    public b_2 listener;

    public static AdRequestFactory getInstance() {
        return (instance != null) ? instance
                : (instance = new AdRequestFactory());
    }

    public c_2 createAdRequest(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "BraveNoPrefs", Context.MODE_PRIVATE
        );
        // Defaults to false, so personalized ads are requested until this preference is set to
        // true.
        boolean showNonPersonalized = preferences.getBoolean(
                "mShowNonPersonalizedAdRequests", false
        );
        Bundle extras = new Bundle();
        if (showNonPersonalized) {
            // "npa" = "1" is the AdMob extra asking for non-personalized ads; otherwise the extras
            // bundle goes out empty.
            extras.putString("npa", "1");
        }
        c_2.a_2 builder = new c_2.a_2();
        builder.a(AdMobAdapter.class, extras);
        return new c_2(builder, null);
    }
}
