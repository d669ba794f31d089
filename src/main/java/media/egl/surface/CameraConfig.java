/*
 * Plain mutable holder for a timestamp, a ShortBuffer, an index and an end-of-stream flag.
 */
package media.egl.surface;

import java.nio.ShortBuffer;

public class CameraConfig {
    /**
     *  PTS
     */
    public long timestampUs = 0;

    /**
     * Starts as null.
     */
    public ShortBuffer shortBuffer = null;
    /**
     *  标志位
     *  true 表示终止
     */
    public boolean endOfStream = false;

    /**
     * Defaults to -1 rather than 0.
     */
    public int index =  -1;


}
