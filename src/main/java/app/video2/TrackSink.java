package app.video2;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/** Where VideoEncoder hands its encoded samples and its output format. */
public interface TrackSink {
    void writeSample(ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo);

    void onOutputFormatChanged(VideoEncoder videoEncoder);
}
