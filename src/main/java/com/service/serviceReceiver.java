/*
 * Dispatches on the msgConsentOutput extra. Progress values go to updateProgress, and a download
 * reply passes its file name to loadCachedImage. A consent reply opens the dialog only when the
 * status is UNKNOWN and the screen is a MainActivity. Any other message is ignored.
 */
package com.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braveno.MainActivity;
import com.google.ads.consent.ConsentStatus;

import base.BaseActivity;

/**
 * Hands serviceService's replies to the screen that registered it.
 */
public class serviceReceiver extends BroadcastReceiver {
    public final BaseActivity activity;

    public serviceReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("msgConsentOutput");
        if ("progress".equals(msg)) {
            // Falls back to 0 when the extra is missing.
            activity.updateProgress(intent.getIntExtra("progreso", 0));
        } else if ("downloadimage".equals(msg)) {
            // A null name makes the screen ask the user to check the connection
            activity.loadCachedImage(activity, intent.getStringExtra("fichero"), false);
        } else if ("QUESTION".equals(msg)) {
            // The status arrives as a string extra, so it is compared by enum name.
            if (ConsentStatus.UNKNOWN.name().equals(intent.getStringExtra("consentStatus"))
                    && activity instanceof MainActivity) {
                ((MainActivity) activity).showConsentDialog(false);
            }
        }
    }
}
