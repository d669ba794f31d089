// Stand-in for the K4L video trimmer view (library not served here): a VideoView with two bars for the start and end
// of the range in ms, and the listener calls the project uses.
package life.knowledge4.videotrimmer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

/**
 * Nothing here trims a video or calls onTrimStarted, getResult or cancelAction. Only onError, on a
 * playback error, and onVideoPrepared are ever called, unlike the library, whose save action trims
 * the clip and reports the result.
 */
public class K4LVideoTrimmer extends LinearLayout {
    public final VideoView videoView;
    public final SeekBar startBar;
    public final SeekBar endBar;
    public final TextView information;
    /** Start and end of the range in ms. */
    public int startPosition = 0;
    public int endPosition = 0;
    public int maxDuration = Integer.MAX_VALUE;
    public String destinationPath;
    public OnTrimVideoListener trimListener;
    public OnK4LVideoListener videoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        videoView = new VideoView(context);
        startBar = new SeekBar(context);
        endBar = new SeekBar(context);
        information = new TextView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(information);
        addView(startBar);
        addView(endBar);
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) pause();
                else videoView.start();
            }
        });
        videoView.setOnPreparedListener(mp -> {
            int duration = Math.min(mp.getDuration(), maxDuration);
            startBar.setMax(duration);
            endBar.setMax(duration);
            setThumbs(0, duration);
            if (videoListener != null) videoListener.onVideoPrepared();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (trimListener != null) trimListener.onError("Video error " + what);
            return true;
        });
        SeekBar.OnSeekBarChangeListener range = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (!fromUser) return;
                if (bar == startBar) startPosition = Math.min(progress, endPosition);
                else endPosition = Math.max(progress, startPosition);
                showRange();
                videoView.seekTo(bar == startBar ? startPosition : endPosition);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        startBar.setOnSeekBarChangeListener(range);
        endBar.setOnSeekBarChangeListener(range);
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        videoListener = listener;
    }

    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void setVideoInformationVisibility(boolean visible) {
        information.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Only the player shows: the range bars are hidden. */
    public void setBotoneraVisibility(Activity activity) {
        startBar.setVisibility(GONE);
        endBar.setVisibility(GONE);
    }

    public void setThumbs(int startMs, int endMs) {
        startPosition = startMs;
        endPosition = endMs;
        startBar.setProgress(startMs);
        endBar.setProgress(endMs);
        showRange();
    }

    void showRange() {
        information.setText((startPosition / 1000.0f) + " s - " + (endPosition / 1000.0f) + " s");
    }

    /** Pauses the video. */
    public void pause() {
        videoView.pause();
    }

    /** Stops the video and drops it. */
    public void destroy() {
        videoView.stopPlayback();
    }
}
