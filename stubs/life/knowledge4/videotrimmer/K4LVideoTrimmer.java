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

import j.a.a.l.a_2;
import j.a.a.l.d_2;

public class K4LVideoTrimmer extends LinearLayout {
    public final VideoView g;
    public final SeekBar startBar;
    public final SeekBar endBar;
    public final TextView information;
    /** Start and end of the range in ms. */
    public int v = 0;
    public int w = 0;
    public int maxDuration = Integer.MAX_VALUE;
    public String destinationPath;
    public d_2 trimListener;
    public a_2 videoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        g = new VideoView(context);
        startBar = new SeekBar(context);
        endBar = new SeekBar(context);
        information = new TextView(context);
        addView(g, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(information);
        addView(startBar);
        addView(endBar);
        g.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (g.isPlaying()) b();
                else g.start();
            }
        });
        g.setOnPreparedListener(mp -> {
            int duration = Math.min(mp.getDuration(), maxDuration);
            startBar.setMax(duration);
            endBar.setMax(duration);
            setThumbs(0, duration);
            if (videoListener != null) videoListener.a();
        });
        g.setOnErrorListener((mp, what, extra) -> {
            if (trimListener != null) trimListener.a("Video error " + what);
            return true;
        });
        SeekBar.OnSeekBarChangeListener range = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (!fromUser) return;
                if (bar == startBar) v = Math.min(progress, w);
                else w = Math.max(progress, v);
                showRange();
                g.seekTo(bar == startBar ? v : w);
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

    public void setOnTrimVideoListener(d_2 listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(a_2 listener) {
        videoListener = listener;
    }

    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    public void setVideoURI(Uri uri) {
        g.setVideoURI(uri);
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
        v = startMs;
        w = endMs;
        startBar.setProgress(startMs);
        endBar.setProgress(endMs);
        showRange();
    }

    void showRange() {
        information.setText((v / 1000.0f) + " s - " + (w / 1000.0f) + " s");
    }

    /** Pauses the video. */
    public void b() {
        g.pause();
    }

    /** Stops the video and drops it. */
    public void a() {
        g.stopPlayback();
    }
}
