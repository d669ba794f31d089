package app.media;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import app.encode.Encoder;

import java.io.IOException;
import java.nio.ByteBuffer;

/** One encoder's track written into an MP4 file. */
public class MediaMuxerWrapper {
    public final MediaMuxer muxer;
    public Encoder encoder;
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public int trackIndex = -1;

    public MediaMuxerWrapper(String outputPath) throws IOException {
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Moves the codec's ready output into the file: the track is added when the codec gives its
     * format; with endOfStream it waits for the codec's end and closes the file.
     */
    public void writeSampleData(MediaCodec codec, MediaCodec.BufferInfo info, boolean video, boolean endOfStream) {
        if (endOfStream) {
            encoder.encodeAudio(null, 0, encoder.getTimestampUs());
        }
        while (true) {
            int index = codec.dequeueOutputBuffer(info, 10000);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && trackIndex >= 0) {
                    muxer.writeSampleData(trackIndex, data, info);
                }
                bufferInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    muxer.stop();
                    muxer.release();
                    return;
                }
            } else if (!endOfStream) {
                return;
            }
        }
    }
}
