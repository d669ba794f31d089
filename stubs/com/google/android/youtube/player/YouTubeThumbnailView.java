// Stand-in for the YouTube Android Player API's thumbnail view (needs the YouTube app, not rebuilt here): its loader
// reports each video as loaded and leaves the image the app set.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {
    public String videoId;

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubeThumbnailLoader() {
            YouTubeThumbnailLoader.OnThumbnailLoadedListener loadedListener;

            @Override
            public void setVideo(String id) {
                videoId = id;
                setContentDescription(id);
                if (loadedListener != null) loadedListener.onThumbnailLoaded(YouTubeThumbnailView.this, id);
            }

            @Override
            public void setOnThumbnailLoadedListener(YouTubeThumbnailLoader.OnThumbnailLoadedListener l) {
                loadedListener = l;
            }

            @Override
            public void release() {
                loadedListener = null;
            }
        });
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult error);
    }
}
