// Stand-in for the YouTube Android Player API (needs the YouTube app, not rebuilt here): the stand-in player is always there.
package com.google.android.youtube.player;

import android.content.Context;

public class YouTubeApiServiceUtil {
    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeInitializationResult.SUCCESS;
    }
}
