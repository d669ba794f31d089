/*
 * Wraps an MPEG-4 MediaMuxer with a single track. The track is added and the muxer started when
 * the encoder reports its output format. Each encoded sample is then written with a timestamp
 * computed from its position in the stream.
 */
package app.video2;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Mp4Muxer implements TrackSink {

    public final MediaMuxer muxer;
    public final long frameDurationUs;

    public int frameCount;
    public int trackIndex;
    public boolean muxerStarted;

    public Mp4Muxer(String outputPath, float frameRate) throws IOException {
        frameDurationUs = VideoEncoder.frameDurationUs(frameRate);
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void writeSample(ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        ((Buffer) byteBuf).position(bufferInfo.offset);
        ((Buffer) byteBuf).limit(bufferInfo.offset + bufferInfo.size);

        // Encoder timestamps are replaced by a fixed step: at 10 fps each step is 100000 us, so
        // the third sample (frameCount 2) gets 200000.
        bufferInfo.presentationTimeUs = frameDurationUs * frameCount++;
        muxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
    }

    public void onOutputFormatChanged(VideoEncoder videoEncoder) {
        MediaFormat newFormat=videoEncoder.codec.getOutputFormat();
        trackIndex = muxer.addTrack(newFormat);
        muxer.start();
        muxerStarted = true;
    }

}
