// Stand-in for the video trimmer library's trim listener (library not served here).
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    /** The trim started. */
    void onTrimStarted();

    /** The trimmed result. */
    void getResult(Uri uri);

    /** The trim was cancelled. */
    void cancelAction();

    /** An error message. */
    void onError(String message);
}
