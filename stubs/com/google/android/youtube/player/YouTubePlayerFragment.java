// Stand-in for the YouTube Android Player API's player fragment (needs the YouTube app, not rebuilt here): it shows the
// cued video's id in place of the video.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Ignores the developer key and reports success at once, where the YouTube API can report failure;
 * fullscreen flags and the fullscreen listener are only stored and never acted on.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    public TextView screen;
    public String cuedVideoId;
    public int fullscreenControlFlags;
    public YouTubePlayer.OnFullscreenListener fullscreenListener;
    public boolean released;

    public final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public void cueVideo(String videoId, int timeMillis) {
            cuedVideoId = videoId;
            released = false;
            if (screen != null) screen.setText(videoId);
        }

        @Override
        public void release() {
            released = true;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            fullscreenControlFlags = flags;
        }

        @Override
        public void setOnFullscreenListener(YouTubePlayer.OnFullscreenListener listener) {
            fullscreenListener = listener;
        }
    };

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setGravity(Gravity.CENTER);
        screen.setMinHeight(200);
        screen.setBackgroundColor(0xFF000000);
        screen.setTextColor(0xFFFFFFFF);
        screen.setText(cuedVideoId);
        return screen;
    }
}
