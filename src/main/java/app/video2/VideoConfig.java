package app.video2;

/**
 * Configuration for a video encoder.
 */
public class VideoConfig extends MediaConfig {

    /**
     * Creates a 10fps configuration.
     */
    public VideoConfig(String outputPath, int width, int height) {
        // 8 bits per pixel per second; 640x480 gives 2,457,600.
        super(outputPath, width, height, 10f, width * 8 * height);
    }
}
