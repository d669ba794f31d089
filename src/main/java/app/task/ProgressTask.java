package app.task;

import android.app.Activity;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * A background task that reports a percentage through setProgress; 101 means the work is done.
 * progressLabel is the text shown beside the percentage.
 */
public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public WeakReference<Activity> activityRef;
    public String progressLabel;
    public boolean refreshed = false;

    @SuppressWarnings("unchecked")
    public void setProgress(int value) {
        publishProgress((Progress[]) new Integer[]{value});
    }
}
