/*
 * Decodes the first video track of sourcePath only until one output buffer arrives, then stores
 * the decoder's output width and height in videoWidth and videoHeight and sets sizeKnown.
 * probeSize does all of this on the calling thread. It opens a MediaExtractor, creates a decoder
 * with no surface, and feeds samples and polls output in one loop. It releases both objects before
 * returning. If the loop ends through stopped or a thread interrupt instead, the sizes stay -1 and
 * sizeKnown stays false.
 */
package app.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import app.camera.VideoProcessor;

import java.io.IOException;
import java.nio.ByteBuffer;

// Decodifica el vídeo hasta el primer frame para conocer su tamaño.

public class FormatProbe {
    /**
     * May be null; it is used only to reset timeToPresentMs when the stream restarts.
     */
    public VideoProcessor session = null;
    public String sourcePath = null;
    /**
     * Read at the top of every loop pass and before each queue or dequeue, so once it is set no
     * further input is queued and the loop exits.
     */
    public boolean stopped = false;
    public int videoWidth = -1, videoHeight = -1;
    public boolean sizeKnown = false;
    public MediaExtractor extractor;
    public MediaCodec codec;

    public FormatProbe(VideoProcessor videoProcessor, String sourcePath) {
        this.sourcePath = sourcePath;
        session = videoProcessor;
    }

    /**
     * Blocks until a frame is decoded, stopped is set or the thread is interrupted.
     */
    public void probeSize() {

        extractor = new MediaExtractor();
        try {
                extractor.setDataSource(sourcePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (!mime.startsWith("video/")) {
                continue;
            }
            // Only the first video track is used, because the loop breaks after it whether or not
            // a decoder could be created.
            extractor.selectTrack(i);
            try {
                    codec = MediaCodec.createDecoderByType(mime);
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
                // No output surface is given, so decoded frames stay in output buffers that
                // getOutputImage can read.
                codec.configure(format, null, null, 0);
            break;
        }
        if (codec == null) {
            // No hay decodificador, salimos.
            extractor.release();
            return;
        }
        codec.start();

        // Fetched once; dequeueInputBuffer returns an index into this array.
        ByteBuffer[] targetBuffers = codec.getInputBuffers();
        codec.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        System.currentTimeMillis();
        boolean endOfInput = false;
        while (!Thread.interrupted() && !stopped) {
            if (!endOfInput) {
                int inIndex = -1;
                try {
                    // Waits up to 10000 microseconds; a negative index means no buffer is free, so
                    // input is skipped on this pass.
                    inIndex = codec.dequeueInputBuffer(10000);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                if (inIndex >= 0) {
                    ByteBuffer buffer = targetBuffers[inIndex];
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    extractor.readSampleData(buffer, 0);
                    if (sampleSize < 0) {
                        // We shouldn't stop the playback at this point, just pass the EOS
                        // flag to decoder.
                        if (!stopped) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            endOfInput = true;
                        }
                    } else {
                        try {
                            if (!stopped) {
                                long presentationTimeUs = extractor.getSampleTime();
                                codec.queueInputBuffer(inIndex, 0, sampleSize, presentationTimeUs, 0);
                                // Advancing after queueing means the next free buffer receives the
                                // following sample.
                                extractor.advance();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // If the decoder's output ends before any frame comes out, the stream starts over, so
            // the loop ends only through a decoded frame, stopped or an interrupt. Frames still
            // inside the decoder when input ends are drained first.
            if (endOfInput && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                bufferInfo = new MediaCodec.BufferInfo();
                System.currentTimeMillis();
                codec.flush();
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                // This also resets the shared session position to 0, when there is a session.
                if (session != null) session.timeToPresentMs = 0;
                endOfInput = false;
            }
            // -1 equals INFO_TRY_AGAIN_LATER, so when stopped skips the dequeue, the switch does
            // nothing.
            int outIndex = -1;
            try {
                if (!stopped) try {
                    outIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    codec.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                default:
                    // Leemos el tamaño del formato de salida y liberamos el buffer.
                    codec.getOutputImage(outIndex);
                    // The size comes from the output format at the moment a real buffer arrives,
                    // not from the track format chosen earlier.
                    MediaFormat f = codec.getOutputFormat();
                    videoWidth = f.getInteger("width");
                    videoHeight = f.getInteger("height");
                    sizeKnown = true;
                    codec.releaseOutputBuffer(outIndex, false);
                    break;
            }
            if (sizeKnown) {
                break;
            }
        }
        // The decoder must be stopped before release; every exit from the loop reaches this point.
        codec.stop();
        codec.release();
        extractor.release();
        return;
    }
}
