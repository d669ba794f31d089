// Stand-in for the video trimmer library's video listener (library not served here).
package life.knowledge4.videotrimmer.interfaces;

public interface OnK4LVideoListener {
    /** The video is prepared and its range known. */
    void onVideoPrepared();
}
