/*
 * Encodes bitmaps into an H.264 MP4 file through a surface-input MediaCodec. start configures the
 * codec from a VideoConfig and creates its input surface and the Mp4Muxer. Each drawFrame paints a
 * bitmap onto that surface and drains whatever output is ready, and release drains to end of
 * stream, then shuts down codec, surface and muxer. drainEncoder is the shared path that adds the
 * muxer track when the output format arrives and passes each encoded sample on, so calls must go
 * start, any number of drawFrame, then release.
 */
package app.video2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes a Bitmap stream into a mp4 video file.
 */
public class VideoEncoder {
    public final MediaConfig config;

    public MediaCodec codec;
    public Surface inputSurface;
    public TrackSink muxerSink;
    public MediaCodec.BufferInfo bufferInfo;
    public Rect cropRect;
    /**
     * Built on the first drawFrame and reused afterwards, so the grayscale choice of that first
     * call applies to every later frame.
     */
    public Paint paint=null;

    public VideoEncoder(MediaConfig config) {
        this.config = config;
    }

    /**
     * Draw the given bitmap as the next frame. Make sure this is called
     * between {@link #start()} and {@link #release()}.
     */
    public void drawFrame(Bitmap bmp, boolean grayscale) {

        // draw Bitmap into surface
        if (grayscale) {
            if (paint==null) {
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                final float colorCont=85;// sum of all components must be 255
                // Each output colour channel becomes 85*(R+G+B) - 32640, clamped to 0..255, which
                // gives a hard black-and-white threshold rather than smooth gray. For example,
                // (200,200,200) gives 18360, so white, and (100,100,100) gives -7140, so black.
                // Only channel sums from 384 to 387 land in between, and alpha passes through.
                cm.set(new float[] {
                        colorCont, colorCont, colorCont, 0, -128*255,
                        colorCont, colorCont, colorCont, 0, -128*255,
                        colorCont, colorCont, colorCont, 0, -128*255,
                        0, 0, 0, 1, 0
                });
                ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setFilterBitmap(true);

                paint.setColorFilter(f);
            }
        }else if (paint==null) {
            paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
        }

        // From Android M the hardware canvas is locked; earlier versions lock a software canvas
        // over cropRect, which start sets only for those versions. The bitmap is drawn unscaled at
        // the top-left corner.
        Canvas canvas = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? inputSurface.lockHardwareCanvas() : inputSurface.lockCanvas(cropRect);
        canvas.drawBitmap(bmp, 0, 0, paint);


        inputSurface.unlockCanvasAndPost(canvas);
        drainEncoder(false);
    }

    /**
     * Start up the video encoder.
     */
    public void start() throws IOException {
        bufferInfo = new MediaCodec.BufferInfo();

        // config must be a VideoConfig, otherwise this cast throws ClassCastException.
        VideoConfig vc = (VideoConfig) config;
        final String videoMimeType = "video/avc";
        final int videoColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;

        MediaFormat videoFormat = MediaFormat.createVideoFormat(videoMimeType, vc.width, vc.height);
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, videoColorFormat);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, vc.bitrate);
        videoFormat.setFloat(MediaFormat.KEY_FRAME_RATE, vc.frameRate);
        videoFormat.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, 0); // all keyframes

        codec = MediaCodec.createEncoderByType(videoMimeType);
        // MediaCodec requires configure before createInputSurface, and the surface before start;
        // COLOR_FormatSurface makes the codec read frames from that surface.
        codec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            cropRect = new Rect(0, 0, config.width, config.height);

        }
        inputSurface = codec.createInputSurface();

        VideoConfig cfg = (VideoConfig) config;
        // The muxer is created here but gets its track and starts only once drainEncoder sees the
        // format change.
        muxerSink = new Mp4Muxer(cfg.outputPath,cfg.frameRate);

        codec.start();

        // output format might be available even before we draw the first frame
        drainEncoder(false);
    }

    /**
     * Pulls each ready output buffer from the codec. Without endOfStream it returns at the first
     * 10 ms wait that yields nothing. With it, the input is closed first and the loop keeps
     * waiting until a buffer flagged end of stream arrives.
     */
    public final void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            codec.signalEndOfInputStream();
        }

        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
        while (true) {
            int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 10000);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {

                    break;      // out of while

                }

            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = codec.getOutputBuffers();

            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once

                Mp4Muxer mp4Muxer = (Mp4Muxer) muxerSink;
                // The track may be added only once, since a second format change would mean a
                // second addTrack on an already started muxer.
                if (mp4Muxer.muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }

                Log.d("VideoEncoder", "encoder output format changed: " + codec.getOutputFormat());
                mp4Muxer.onOutputFormatChanged(this);



            } else if (encoderStatus < 0) {
                Log.w("VideoEncoder", "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    bufferInfo.size = 0;
                }

                // Empty buffers, including the cleared config buffer, are not written but are
                // still released below.
                if (bufferInfo.size != 0) {
                    Mp4Muxer mp4Muxer = (Mp4Muxer) muxerSink;
                    if (!mp4Muxer.muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    mp4Muxer.writeSample(encodedData, bufferInfo);
                }

                // Every dequeued buffer must be handed back, or the codec runs out of output
                // buffers.
                codec.releaseOutputBuffer(encoderStatus, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w("VideoEncoder", "reached end of stream unexpectedly");
                    }
                    break;      // out of while
                }
            }
        }
    }

    /**
     * Release resources
     */
    public void release() {


        if (codec != null) {
            // Draining with end of stream before stop writes the frames still inside the codec to
            // the file.
            drainEncoder(true);
            codec.stop();
            codec.release();
            codec = null;
        }

        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }

        if (muxerSink != null) {
            Mp4Muxer mp4Muxer = (Mp4Muxer) muxerSink;
            // Stopping the muxer finishes the MP4 file, and MediaMuxer requires that it was
            // started by then.
            mp4Muxer.muxer.stop();
            mp4Muxer.muxer.release();
            muxerSink = null;
        }

    }





    /**
     * Truncates to whole microseconds: 10 fps gives 100000 and 30 fps gives 33333.
     */
    public static long frameDurationUs(float frameRate) {
        return (long) (1000000 / frameRate);
    }
}
