/*
 * Prepares a picked video for frame-by-frame segmentation and drives its playback through the
 * activity's segmenters. onBitmapAvailable reads the source's first frame to choose even target
 * dimensions and a preview size, then either transcodes into imagePath or reuses a readable file
 * already there. processVideo converts any audio to PCM and then picks a path. If a readable mask
 * video exists, it replays the image and mask videos in step with two FrameDecoders and a pacing
 * thread. In debug mode it hands the duration to DurationAsyncTask; otherwise a single decoder
 * plays the transcoded file with FramePresenter. presentFrame pushes each frame into a free
 * segmenter and updates progress, while onFrameGrabbed puts returned frames back in order before
 * writeFrameToEncoders appends them to the two encoders.
 */
package app.camera;

import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderOptions;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.view.SurfaceHolder;

import app.audio.AudioConverter;
import app.ui.ProgressDialogHelper;
import app.video.FormatProbe;
import app.video.FrameDecoder;
import app.video2.MediaConfig;
import app.video2.VideoConfig;
import app.video2.VideoEncoder;
import app.vision.SegmentationModel;
import com.braveno.ActivityForCamera;
import com.braveno.CameraActivity;
import com.braveno.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import helpers.AppHelpers;

/**
 * Transcodes a picked video to 1080 pixels on its shorter side at 30 fps, extracts its audio to PCM,
 * and feeds its frames one by one to the segmentation pipeline, recording an image video and a
 * mask video.
 */
public class VideoProcessor extends CameraSource
{
    public Uri videoUri;
    public CameraActivity activity;
    public MediaConfig maskFileOutput;
    public MediaConfig imageFileOutput;

    /**
     * Holds the result of the PCM conversion in processVideo and stays false if the file has no
     * audio track or the conversion throws.
     */
    public boolean audioExtracted = false;
    /** Whether a MediaEncoder is still writing; it is cleared when the encoder's codec is released. */
    public static volatile boolean encoding = false;

    /**
     * Sets the shared encoding flag to the given value; the flag is volatile so a write from one
     * thread is seen by the others.
     */
    public static void finishEncoding(boolean stillEncoding) {
        encoding = stillEncoding;
    }
    public String imagePath = null;
    public String audioPcmPath = null;
    public String maskVideoPath = null;
    public String imageVideoPath = null;
    public MediaMetadataRetriever retrieverAux = new MediaMetadataRetriever();
    public MediaMetadataRetriever retrieverAuxDuracion = null;
    public Bitmap lastBitmap;
    public VideoEncoder maskEncoder = null;
    public VideoEncoder imageEncoder = null;
    public FrameDecoder maskTrack;
    public FrameDecoder imageTrack;
    /**
     * -99 marks that no frame has been written yet; onFrameGrabbed then sets it to one below the
     * first frame number it sees, so that first frame counts as in sequence.
     */
    public int lastFrameIndex = -99;
    /**
     * Out-of-order frames waiting to be written, keyed by frame number, each entry holding copies
     * of the image and mask bitmaps in that order.
     */
    public HashMap<Integer, Bitmap[]> pendingFrames = new HashMap<>();
    /**
     * Counts consecutive arrivals that were not the next expected frame; once it exceeds 4,
     * onFrameGrabbed stops waiting for the gap and writes the next arrival anyway.
     */
    public int pendingCount = 0;
    public SortedSet<Integer> pendingFrameNumbers;
    /**
     * Wall-clock milliseconds added up by the pacing loops, one iteration at a time; it serves
     * both as the position passed to presentFrame for progress and as the test for rewinding the
     * decoders.
     */
    public int timeToPresentMs = 0;
    public ArrayList<Integer> pendingTimestamps = new ArrayList<>();
    public Bitmap thumbnail;
    public int progressPercent = 0;
    public ProgressDialogHelper progressOverlay;

    /**
     * The four working files have fixed names in the camera work directory, so a later run finds
     * the transcoded and mask videos left by an earlier one and can reuse them.
     */
    public VideoProcessor(ActivityForCamera context, Uri uri)
    {
        displayOrientation = 0;
        activity = (CameraActivity) context;
        videoUri = uri;
        imagePath = new File(AppHelpers.cameraWorkDir(activity), "videoSS.mp4").getAbsolutePath();
        audioPcmPath = new File(AppHelpers.cameraWorkDir(activity), "videoSS.pcm").getAbsolutePath();
        maskVideoPath = new File(AppHelpers.cameraWorkDir(activity), "mascaraForVideo.mp4").getAbsolutePath();
        imageVideoPath = new File(AppHelpers.cameraWorkDir(activity), "VideoForMascara.mp4").getAbsolutePath();
    }

    /**
     * These camera-control overrides do nothing or return false or null, because this source takes
     * its frames from video files decoded in processVideo rather than from a camera.
     */
    @Override
    public void startCapture()
    {
    }

    @Override
    public void startPreview(final SurfaceHolder holder, boolean sameHolder)
    {
    }

    @Override
    public boolean isSupported()
    {
        return false;
    }

    @Override
    public void setZoomLevel(int zoomLevel) throws Exception
    {
    }

    @Override
    public List<String> getSupportedSizes()
    {
        return null;
    }

    @Override
    public String[] getSupportedFocusModes()
    {
        return null;
    }

    @Override
    public void processWithRenderScript(RenderScript renderScript) throws Exception
    {
    }

    @Override
    public void stopCapture()
    {
    }

    /**
     * The bitmap argument is not used; this call starts the whole setup, sizing the output from
     * the video itself and then either transcoding or reusing an earlier result.
     */
    @Override
    public void onBitmapAvailable(Bitmap bitmap)
    {
        Bitmap thumbnail = null;
        try
        {
            // These defaults give a wide 16:9 shape when the first frame cannot be read, so sizing
            // still yields 1920x1080.
            int imageWidthReal = 320;
            int imageHeightReal = 180;
            try
            {
                // Only the dimensions of the first frame are needed, which is why the finally
                // block recycles the thumbnail right away.
                retrieverAux.setDataSource(activity, videoUri);
                thumbnail = retrieverAux.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                imageWidthReal = thumbnail.getWidth();
                imageHeightReal = thumbnail.getHeight();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            } finally
            {
                if (thumbnail != null)
                    thumbnail.recycle();
            }

            flashEnabled = false;
            // Here flashEnabled marks a source wider than tall; presentFrame turns it into a
            // 90-degree rotation, and displayOrientation is set to 90 or 0 to match. A square source
            // takes the tall branch.
            if (imageWidthReal > imageHeightReal) flashEnabled = true;
            if (flashEnabled)
            {
                // Worked example: a 1280x720 source is wide, so width is 1280*1080/720 = 1920 and
                // height is 1080; a 720x1280 source gives height 1920 and width 1080.
                width = imageWidthReal * 1080 / imageHeightReal;
                height = 1080;
                displayOrientation = 90;
            } else
            {
                height = imageHeightReal * 1080 / imageWidthReal;
                width = 1080;
                displayOrientation = 0;
            }
            //divisible por 2 x por 2
            height = Math.round(height / 2) * 2;
            // Integer division happens before Math.round, so each dimension is rounded down to an
            // even number, for example a computed 1919 becomes 1918.
            width = Math.round(width / 2) * 2;

            // From here these locals keep the computed target size for the transcoder, even if the
            // probe below replaces width and height with the size of a reused file.
            imageWidthReal = width;
            imageHeightReal = height;

            // The preview's long side is 512 in debug mode and 128 otherwise, and the other side
            // follows the aspect ratio: a 1920x1080 wide source gets a 128x72 preview.
            if (CameraSettings.debugLogging)
            {
                if (flashEnabled)
                {
                    previewWidth = 512;
                    previewHeight = previewWidth * imageHeightReal / imageWidthReal;
                } else
                {
                    previewHeight = 512;
                    previewWidth = previewHeight * imageWidthReal / imageHeightReal;
                }
            } else
            {
                if (flashEnabled)
                {
                    previewWidth = 128;
                    previewHeight = previewWidth * imageHeightReal / imageWidthReal;
                } else
                {
                    previewHeight = 128;
                    previewWidth = previewHeight * imageWidthReal / imageHeightReal;
                }
            }

            // A transcoded file left from before is kept only if the probe reads both dimensions;
            // if either comes back -1 the file is deleted and transcoded again, otherwise its own
            // size becomes width and height.
            boolean existeRutaOriginal = false;
            File archivAux = new File(imagePath);
            if (archivAux.exists())
            {
                existeRutaOriginal = true;
                FormatProbe infoFile = new FormatProbe(this, imagePath);
                infoFile.probeSize();
                int probedWidth = infoFile.videoWidth;
                int probedHeight = infoFile.videoHeight;
                if (probedWidth == -1 || probedHeight == -1)
                {
                    archivAux.delete();
                    existeRutaOriginal = false;
                } else
                {
                    width = probedWidth;
                    height = probedHeight;
                }
            }

            // The progress dialog is shown, and its cancel button given a ShutterClickListener,
            // before any transcoding starts.
            progressOverlay = ProgressDialogHelper.getInstance();
            ProgressDialogHelper.getInstance().show(activity);
            ProgressDialogHelper.getInstance().setMessage(activity.getString(R.string.adaptingVideo));
            ProgressDialogHelper.getInstance().cancelButton.setOnClickListener(new ShutterClickListener(this));
            ProgressDialogHelper.getInstance().showExisting();

            if (!existeRutaOriginal)
            {
                // Transcoding uses the exact target size, 30 fps, and a bit rate of 8 bits per
                // output pixel per second: 8*1920*1080 = 16,588,800 for a 1920x1080 target.
                TranscoderOptions.Builder trans = Transcoder.into(imagePath);
                trans.addDataSource(activity, videoUri);
                DefaultVideoStrategy.Builder encSet = DefaultVideoStrategy.exact(imageWidthReal, imageHeightReal);
                encSet.bitRate(8L * imageWidthReal * imageHeightReal);
                encSet.frameRate(30);
                encSet.keyFrameInterval(0f);
                trans.setVideoTrackStrategy(encSet.build());
                trans.setListener(new VideoProgressCallback(this));
                trans.transcode();
            } else
            {
                // When the earlier file is reused, no transcode runs; TempFileCleanupTask is
                // posted to the UI thread instead.
                activity.runOnUiThread(new TempFileCleanupTask(this));
            }
        } catch (Exception e)
        {
            // Any exception during setup ends in clearSavedPreferences, which drops the saved
            // source keys.
            e.printStackTrace();
            clearSavedPreferences();
        }
    }

    /**
     * Returns true only if the mask file exists and the probe reads both dimensions; an unreadable
     * file is deleted here, so a later call returns false.
     */
    public boolean isMaskVideoValid()
    {
        boolean validFile = false;
        File archivAux = new File(maskVideoPath);
        if (archivAux.exists())
        {
            FormatProbe infoFile = new FormatProbe(this, maskVideoPath);
            infoFile.probeSize();
            int imageWidthReal = infoFile.videoWidth;
            int imageHeightReal = infoFile.videoHeight;
            if (imageWidthReal == -1 || imageHeightReal == -1)
                archivAux.delete();
            else validFile = true;
        }
        return validFile;
    }

    /**
     * Runs processVideo, printing any exception instead of passing it to the caller.
     */
    public final void startProcessing()
    {
        try
        {
            processVideo();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void processVideo()
    {
        System.out.println("dur getFrameAtTimeContinuo transcodedCompleted");
        boolean hasAudio = false;

        // Scans the transcoded file's tracks and sets hasAudio at the first audio track; if
        // opening the file or reading a track throws, hasAudio stays false.
        try
        {
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(imagePath);
            for (int i = 0; i < extractor.getTrackCount(); i++)
            {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/"))
                {
                    format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    hasAudio = true;
                    break;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // The old PCM file is deleted first, so a skipped or failed conversion leaves no stale
        // audio behind; the conversion reads from the original URI's path, not the transcoded
        // file.
        File fileAudio = new File(audioPcmPath);
        fileAudio.delete();

        if (hasAudio)
        {
            try
            {
                audioExtracted = new AudioConverter().convertToWav(videoUri.getPath(), audioPcmPath);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        boolean maskVideoExists = isMaskVideoValid();
        pendingTimestamps.clear();

        // The recorded image and mask videos are played together, so both decoders get the shorter
        // of the two durations.
        if (maskVideoExists)
        {
            File archivAux = new File(maskVideoPath);

            // Compare durations of image and mask videos
            long durationImage = -1;
            long durationMask = -1;
            try
            {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(activity, Uri.fromFile(new File(imageVideoPath)));
                durationImage = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            try
            {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(activity, Uri.fromFile(new File(maskVideoPath)));
                durationMask = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                retriever.release();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // If either read failed, the result is -1: image 10000 and mask -1 gives -1, and image
            // -1 stays -1; with image 10033 and mask 10000 both decoders get 10000.
            if (durationImage > durationMask) durationImage = durationMask;
            if (durationImage == -1)
            {
                clearSavedPreferences();
                return;
            }


            // Create and start two decoding threads that are kept in step
            maskTrack = new FrameDecoder(this, maskVideoPath, durationImage, true);
            imageTrack = new FrameDecoder(this, imageVideoPath, durationImage, false);

            // Each decoder is given the other, so the two decoders know about each other.
            maskTrack.syncWith(imageTrack);
            imageTrack.syncWith(maskTrack);

            // Pacing thread: on iteration n it lets both decoders go up to frame n, then waits
            // until both have decoded that far before it presents a frame.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    int n = 1;
                    while (!maskTrack.finished && !imageTrack.finished && !activity.renderState.stopped)
                    {
                        long timeActual = System.currentTimeMillis();
                        maskTrack.frameLimit = n;
                        imageTrack.frameLimit = n;
                        //si ha leido algun frame
                        if (maskTrack.framesDecoded != 0 && imageTrack.framesDecoded != 0)
                        {
                            //cada hilo espera a q el hilo de abajo este a la misma altura
                            // Polls every 10 ms. A decoder that reports ready ends the wait, and
                            // its counter is then copied from the other so the two stay level.
                            while (true)
                            {
                                // The wait also ends when playback is stopped or either decoder
                                // reports ready.
                                if ((maskTrack.framesDecoded >= maskTrack.frameLimit && imageTrack.framesDecoded >= imageTrack.frameLimit) || activity.renderState.stopped || maskTrack.ready || imageTrack.ready)
                                    break;
                                try
                                {
                                    Thread.sleep(10);
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            if (maskTrack.ready) maskTrack.framesDecoded = imageTrack.framesDecoded;
                            if (imageTrack.ready) imageTrack.framesDecoded = maskTrack.framesDecoded;

                            // Present the image frame only when its mask frame has been cached
                            if (timeToPresentMs >= 0)
                            {
                                // The mask frame is looked up by the image frame's presentation
                                // time, so frames are paired by timestamp. If no mask is cached
                                // for it yet, that image frame is not presented; a presented mask
                                // is recycled and removed from the cache.
                                Bitmap imagenMascara = maskTrack.frameCache.get(imageTrack.bufferInfo.presentationTimeUs);
                                if (imagenMascara != null)
                                {
                                    presentFrame(imageTrack.currentFrame, imagenMascara, timeToPresentMs, maskTrack.targetTime);
                                    imagenMascara.recycle();
                                    maskTrack.frameCache.remove(imageTrack.bufferInfo.presentationTimeUs);
                                }
                            }

                            // With exactly one segmenter, this waits until it is idle, so the next
                            // presentFrame call finds a free processor instead of returning
                            // without rendering.
                            if (activity.segmenters != null && activity.segmenters.length == 1)
                            {
                                while (true)
                                {
                                    if (!activity.segmenters[0].isBusy() || activity.renderState.stopped) break;
                                    try
                                    {
                                        Thread.sleep(10);
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            }

                            // The time this iteration took, including waits and rendering, moves
                            // the playback position forward; once it passes the mask decoder's
                            // target time, both decoders rewind.
                            int tiempo = (int) (System.currentTimeMillis() - timeActual);

                            timeToPresentMs += tiempo;

                            if ((timeToPresentMs) > maskTrack.targetTime)
                            {
                                maskTrack.rewind();
                                imageTrack.rewind();
                            }
                            // Both decoders are unpaused so they can decode toward the next frame
                            // limit.
                            maskTrack.paused = false;
                            imageTrack.paused = false;
                            n++;
                        }
                    }
                }
            }).start();

            // The pacing thread is started before the decoders; it does nothing until both have
            // decoded at least one frame.
            maskTrack.start();
            imageTrack.start();

        } else if (CameraSettings.debugLogging)
        {
            // In debug mode no mask is replayed; the static flash flag is set and the transcoded
            // file's duration goes to DurationAsyncTask.
            CameraSettings.flashEnabled = true;
            retrieverAuxDuracion = new MediaMetadataRetriever();
            retrieverAuxDuracion.setDataSource(activity, Uri.parse(imagePath));
            long durationAux = Long.parseLong(retrieverAuxDuracion.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            new DurationAsyncTask(this, durationAux).execute(null, null, null);
        } else
        {
            // Play the transcoded video alone, without a recorded mask
            boolean existeRuta = true;
            // The transcoded file must match the width and height settled in onBitmapAvailable; on
            // a mismatch the processors stop and the user is asked to exit. A missing file does
            // not count as a mismatch.
            File archivAux = new File(imagePath);
            if (archivAux.exists())
            {
                FormatProbe infoFile = new FormatProbe(this, imagePath);
                infoFile.probeSize();
                int imageWidthReal = infoFile.videoWidth;
                int imageHeightReal = infoFile.videoHeight;
                if (width != imageWidthReal || height != imageHeightReal)
                    existeRuta = false;
            }

            if (!existeRuta)
            {
                activity.stopProcessors();
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.renderState.stopped = true;
                        activity.confirmExit();
                    }
                });
                return;
            }

            // The duration stays -1 if it cannot be read, and that value goes to the decoder as
            // is.
            long durationAux = -1;
            try
            {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(activity, Uri.fromFile(new File(imagePath)));
                durationAux = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // Only one decoder exists here; FramePresenter paces it, and its thread starts before
            // the decoder does.
            imageTrack = new FrameDecoder(this, imagePath, durationAux, false);

            Thread hiloImageFile = new Thread(new FramePresenter(this));
            hiloImageFile.start();

            imageTrack.start();
        }
    }

    /**
     * Each encoder is created lazily from the first bitmap it receives, rounded down to even
     * sides, so a 513x289 mask gives a 512x288 encoder. A frame is drawn only while that encoder's
     * codec is non-null.
     */
    public final void writeFrameToEncoders(Bitmap bmp, Bitmap maskBitmap, int n)
    {
        if (maskEncoder == null)
        {
            int imageHeightReal = Math.round(maskBitmap.getHeight() / 2) * 2;
            int imageWidthReal = Math.round(maskBitmap.getWidth() / 2) * 2;
            maskFileOutput = new VideoConfig(this.maskVideoPath, imageWidthReal, imageHeightReal);
            maskEncoder = new VideoEncoder(maskFileOutput);
            try
            {
                maskEncoder.start();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        if (maskEncoder.codec != null)
            maskEncoder.drawFrame(maskBitmap, true);

        if (imageEncoder == null)
        {
            int imageHeightReal = Math.round(bmp.getHeight() / 2) * 2;
            int imageWidthReal = Math.round(bmp.getWidth() / 2) * 2;
            imageFileOutput = new VideoConfig(imageVideoPath, imageWidthReal, imageHeightReal);
            imageEncoder = new VideoEncoder(imageFileOutput);
            try
            {
                imageEncoder.start();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (imageEncoder.codec != null)
            imageEncoder.drawFrame(bmp, false);
    }

    /**
     * Puts the frames handed back here in order. For example, with lastFrameIndex 5, frame 7 is
     * copied into pendingFrames; when frame 6 arrives it is written, and the flush loop then
     * writes 7. A frame numbered below the expected one is counted but neither buffered nor
     * written.
     */
    public void onFrameGrabbed(Bitmap bitmapInicial, Bitmap maskBitmap, int numFrame)
    {
        int limiteImagenesVire = 4;
        if (lastFrameIndex == -99) lastFrameIndex = numFrame - 1; // first frame

        boolean pararRecursivo = false;
        // After more than 4 misses in a row, the next arrival is forced: in-sequence buffered
        // frames are flushed, then it is written even if it leaves a gap.
        if (pendingCount > limiteImagenesVire) pararRecursivo = true;

        if (numFrame != (lastFrameIndex + 1) && !pararRecursivo)
        {
            pendingCount++;
            // Future frame — buffer it.
            if (numFrame > (lastFrameIndex + 1))
            {
                // Copies are kept because these bitmaps outlive this call and are recycled here
                // once written.
                pendingFrames.put(numFrame, new Bitmap[]{bitmapInicial.copy(bitmapInicial.getConfig(), bitmapInicial.isMutable()), maskBitmap.copy(maskBitmap.getConfig(), maskBitmap.isMutable())});

            }
        } else
        {
            pendingCount = 0;
            if (!pararRecursivo)
            {
                writeFrameToEncoders(bitmapInicial, maskBitmap, numFrame);
                lastFrameIndex = numFrame;
            }

            // Process buffered frames that are now in sequence.
            pendingFrameNumbers = new TreeSet<>(pendingFrames.keySet());
            // Keys are visited in ascending order and lastFrameIndex moves forward with each
            // write, so a run such as 7, 8, 9 is flushed in one pass; a gap stops any later key
            // from matching.
            for (int key : pendingFrameNumbers)
            {
                if (key == (lastFrameIndex + 1))
                {
                    Bitmap[] a = pendingFrames.get(key);
                    writeFrameToEncoders(a[0], a[1], key);
                    lastFrameIndex = key;
                    if (a[0] != null) a[0].recycle();
                    if (a[1] != null) a[1].recycle();
                    pendingFrames.remove(key);
                }
            }

            if (pararRecursivo)
            {
                // The forced frame sets the new index; buffered frames below it can no longer
                // match, so they are recycled and removed, while buffered frames above it are
                // kept.
                writeFrameToEncoders(bitmapInicial, maskBitmap, numFrame);
                lastFrameIndex = numFrame;
                // Buffered frames now below the index are dropped, as earlier ones are.
                for (int key : pendingFrameNumbers)
                {
                    Bitmap[] a = key < numFrame ? pendingFrames.remove(key) : null;
                    if (a != null)
                    {
                        if (a[0] != null) a[0].recycle();
                        if (a[1] != null) a[1].recycle();
                    }
                }
            }
        }

    }

    /**
     * Deletes the PCM audio and all three video working files where they exist.
     */
    public void deleteTempFiles()
    {
        File archivAux = new File(audioPcmPath);
        if (archivAux.exists())
            archivAux.delete();
        archivAux = new File(imagePath);
        if (archivAux.exists())
            archivAux.delete();
        archivAux = new File(maskVideoPath);
        if (archivAux.exists())
            archivAux.delete();
        archivAux = new File(imageVideoPath);
        if (archivAux.exists())
            archivAux.delete();
    }

    /**
     * Progress is time as a percentage of the duration: time 5000 of 10000 gives 50. A zero
     * duration makes the long division throw ArithmeticException.
     */
    public void presentFrame(Bitmap imagen, Bitmap imagenMascara, long time, long duracionVideo)
    {
        // Update progress indicator
        if (imagen == null)
            return;

        progressPercent = (int) ((100 * time) / duracionVideo);
        System.out.println(imagen.getWidth() + "*" + imagen.getHeight() + "counter" + time + " dur " + duracionVideo + " ptg " + progressPercent);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The dialog switches to frame-by-frame progress only once the mask encoder
                // exists, that is, after the first write.
                if (maskEncoder != null)
                {
                    ProgressDialogHelper.getInstance().setMessage(activity.getString(R.string.frame_by_frame));
                    ProgressDialogHelper.getInstance().setProgress(progressPercent);
                    ProgressDialogHelper.getInstance().showExisting();
                }
            }
        });

        // If no processor is free, the frame is dropped; a processor with no input or output
        // allocation is marked not busy again before returning.
        SegmentationModel imageSegmenter = activity.acquireFreeProcessor();

        if (imageSegmenter == null) return;
        if (imageSegmenter.input == null)
        {
            imageSegmenter.setBusy(false);
            return;
        }

        if (imageSegmenter.output == null)
        {
            imageSegmenter.setBusy(false);
            return;
        }


        if (maskEncoder != null)
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ProgressDialogHelper.getInstance().spinnerImage.setImageBitmap(imagen);
                }
            });

        // The image is scaled to the processor's input bitmap size, but the mask is copied as it
        // is, so its size has to match the output allocation.
        imageSegmenter.input.copyFrom(Bitmap.createScaledBitmap(imagen, imageSegmenter.inputBitmap.getWidth(), imageSegmenter.inputBitmap.getHeight(), true));
        imageSegmenter.input.syncAll(Allocation.USAGE_SHARED);

        if (imagenMascara != null)
        {
            imageSegmenter.output.copyFrom(imagenMascara);
            imageSegmenter.output.syncAll(Allocation.USAGE_SHARED);
        }

        // Wide sources, which onBitmapAvailable marked through flashEnabled, are rendered with a
        // 90-degree rotation.
        int cameraRotation = 0;
        if (flashEnabled) cameraRotation = 90;

        if (imagenMascara != null)
            activity.renderFrame(imageSegmenter, true, imageSegmenter.inputBitmap, imageSegmenter.resultBitmap, cameraRotation);
        else
            activity.renderFrame(imageSegmenter, true, imageSegmenter.inputBitmap, null, cameraRotation);

        // At 100 percent the encoders are released; stopping the processors and asking to exit
        // happen only when an image encoder exists.
        if (progressPercent >= 100)
        {
            if (maskEncoder != null)
                maskEncoder.release();
            if (imageEncoder != null)
            {
                imageEncoder.release();
                activity.stopProcessors();
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.renderState.stopped = true;
                        activity.confirmExit();
                    }
                });
            }
        }
    }

    /**
     * Removes the two saved source keys from the private preferences file; commit writes them
     * synchronously before returning.
     */
    public final void clearSavedPreferences()
    {
        //limpiar fuente
        SharedPreferences settings = activity.getSharedPreferences("BraveNoPrefs", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("cameraFuente");
        editor.remove("rutaFichero");
        editor.commit();
    }
}
