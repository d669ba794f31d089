package com.braveno;

import app.throttle.ClickThrottle;
import app.ui.ProgressDialogHelper;

/**
 * Frees what the screens leave in static holders when the app is closed: the views kept by the
 * click throttle and the shared progress dialog.
 */
public class UIResources {
    public static void release() {
        ClickThrottle.lastClickTimes.clear();
        ProgressDialogHelper helper = ProgressDialogHelper.instance;
        if (helper != null) {
            helper.dismiss();
            ProgressDialogHelper.instance = null;
        }
    }
}
