package app.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import app.ui.FrameState;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ThrottledDecoder {
    /**
     * Opens path and selects the first video track. Returns false if the source can't be opened or
     * has no video track. The codec is not created here, so it must be configured and started
     * before decodeLoop().
     */
    public boolean openSource(String path) {
        extractor = new MediaExtractor();

        try {
            extractor.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/") == false) {
                continue;
            }
            videoTrack = i;
            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                int frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                // For example, 30 fps gives 3, so every third frame is rendered, about 10 per
                // second; under 8 fps every frame is. Without KEY_FRAME_RATE, the default of 3 stays.
                frameToChoose = Math.max(1, frameRate / 8);
            }
            break;
        }
        if (videoTrack != -1) {
            extractor.selectTrack(videoTrack);
            return true;
        } else {
            return false;
        }
    }

    // Se renderiza uno de cada frameToChoose frames.
    public int frameToChoose = 3;

    public ByteBuffer[] codecInputBuffers = null;
    public ByteBuffer[] codecOutputBuffers = null;
    // Contador de frames de salida, se mantiene entre llamadas.
    public int frameCounter = 0;

    /**
     * Loops the video until controller.cancelled is set, then stops and releases codec and
     * extractor.
     */
    public void decodeLoop() {
        // start decode loop
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        // Reloj de inicio de la reproducción.
        long startMs = System.currentTimeMillis();


        // End of stream is queued once per pass through the video.
        boolean inputEnded = false;
        while (!controller.cancelled) {
            // The timeout is in microseconds, so 10000 waits up to 10 ms.
            int inputBufIndex = inputEnded ? -1 : codec.dequeueInputBuffer(10000);
            if (inputBufIndex >= 0) {
                ByteBuffer codecInputBuffer = codec.getInputBuffer(inputBufIndex);
                int sampleSize =
                        extractor.readSampleData(codecInputBuffer, 0);
                if (sampleSize < 0) {
                    codec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputEnded = true;
                } else {
                    codec.queueInputBuffer(inputBufIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                    extractor.advance();
                }
            }
            int outputBufIndex = codec.dequeueOutputBuffer(info, 10000);
            if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Los buffers se obtienen por índice, no hay nada que actualizar.
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Subsequent data will conform to new format.
            } else if (outputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                // We use a very simple clock to keep the video FPS, or the video
                // playback will be too fast
                boolean wasInterrupted = false;
                // A frame at 400,000 µs waits until 400 ms have passed since startMs.
                while (info.presentationTimeUs / 1000 > System.currentTimeMillis() - startMs) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        wasInterrupted = true;
                        break;
                    }
                }
                if (wasInterrupted) {
                    // Si se interrumpe la espera el buffer se devuelve sin mostrarlo y no se comprueba el fin del flujo.
                    codec.releaseOutputBuffer(outputBufIndex, false);
                    continue;
                }
                // Only chosen frames go to the output surface; the rest are dropped. Every output
                // frame counts, rendered or not.
                if (frameCounter % frameToChoose == 0) {
                    codec.releaseOutputBuffer(outputBufIndex, true);
                } else {
                    codec.releaseOutputBuffer(outputBufIndex, false);
                }
                frameCounter++;
                // The counter restarts at 0 after 999.
                if (frameCounter == 1000) frameCounter = 0;
            }
            // startMs is reset together with the seek, because presentation times begin again from
            // the start.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                // Al terminar el vídeo volvemos al inicio.
                info = new MediaCodec.BufferInfo();
                startMs = System.currentTimeMillis();
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                codec.flush();
                inputEnded = false;
            }
        }

        codec.stop();
        codec.release();
        extractor.release();
    }

    public MediaExtractor extractor;
    public volatile FrameState controller;
    /**
     * Stays -1 until openSource() finds a video track.
     */
    public int videoTrack = -1;

    public MediaCodec codec;

    public ThrottledDecoder(FrameState frameState) {
        controller = frameState;
    }
}
