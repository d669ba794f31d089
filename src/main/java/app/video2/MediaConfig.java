/*
 * Immutable encoder settings shared by subclasses: output file path, frame size in pixels, frame
 * rate and bitrate, all fixed at construction.
 */
package app.video2;

/**
 * Configuration for a media encoder.
 */
public abstract class MediaConfig {
    public final String outputPath;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int bitrate;

    public MediaConfig(String outputPath, int width, int height, float frameRate, int bitrate) {
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
    }

}
