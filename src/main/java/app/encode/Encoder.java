package app.encode;

import java.io.IOException;

/** A MediaEncoder the muxer drives: prepare makes its codec, start starts it. */
public abstract class Encoder extends MediaEncoder {

    public Encoder(app.media.MediaMuxerWrapper muxer) {
        super(muxer);
    }

    public abstract void prepare() throws IOException;

    public abstract void start();
}
