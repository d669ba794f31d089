package app.video;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import app.camera.VideoProcessor;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

// Decodificador de frames.

public class FrameDecoder extends Thread {
    // Variables principales.
    public VideoProcessor session = null;
    // Extractor para los frames.
    public MediaExtractor extractor;
    /**
     * Path handed to MediaExtractor.setDataSource when the thread starts.
     */
    public String sourcePath = null;
    /**
     * cancelled is also copied from the activity's playback state on every loop pass. paused is
     * set once frameLimit is reached, and only outside code clears it.
     */
    public boolean cancelled = false, paused = false, keepFrames = false;
    // Codec para decodificar.
    public MediaCodec codec;
    // Límite de imágenes a convertir.
    public int frameLimit = -1;
    // Información de un buffer que se va obteniendo tras el decodificado de cada frame.
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    // Inicio de la reproducción y duración del vídeo.
    public long startTime = System.currentTimeMillis(), targetTime;
    // Flags de fin de entrada, fin del hilo y reinicio en curso.
    public boolean endOfInput, finished, flushing, ready;
    // Mapa que contiene las imagenes del video de cada fotograma.
    public HashMap<Long, Bitmap> frameCache = new HashMap<Long, Bitmap>();
    // Número de imágenes convertidas.
    public int framesDecoded = 1;

    // Último fotograma convertido.
    public Bitmap currentFrame;

    /**
     * Restarts playback from the start of the stream. While flushing is true, further calls return
     * at once. Only the next decoded output frame clears it, so run() calling this on every pass
     * before that frame arrives rewinds just once.
     */
    public void rewind() {
        if (flushing) {
            return;
        }
        flushing = true;
        // A fresh BufferInfo drops the end-of-stream flag from the previous pass; otherwise the
        // flag check at the bottom of run() would end the thread.
        bufferInfo = new MediaCodec.BufferInfo();
        endOfInput = false;
        // The pacing clock restarts, because presentation times start again from the beginning of
        // the stream.
        startTime = System.currentTimeMillis();
        // Vaciamos el codec y volvemos al momento inicial del flujo.
        if (codec != null)
            try {
                codec.flush();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        if (extractor != null)
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        // A restart point is recorded only past half the duration. With targetTime 10000, a
        // position of 6000 is kept and 4000 is not.
        if (session.activity.trackRestarts && session.timeToPresentMs > 0 && session.timeToPresentMs > targetTime / 2f) {
            session.pendingTimestamps.add(session.timeToPresentMs);
        }
        // The shared position goes back to 0, so the seek in run() starts again from the
        // beginning.
        session.timeToPresentMs = 0;
    }

    // Variables para la conversión de la imagen en un ByteBuffer de lectura al formato Android.
    public ScriptIntrinsicYuvToRGB yuvConverter = null;
    public Allocation yuvAllocation = null, rgbAllocation = null;
    public Bitmap rgbBitmap = null;

    /**
     * duration becomes targetTime. It is compared directly with session.timeToPresentMs, so it
     * must use the same unit.
     */
    public FrameDecoder(VideoProcessor videoProcessor, String sourcePath, long duration, boolean keepFrames) {
        this.sourcePath = sourcePath;
        session = videoProcessor;
        targetTime = duration;
        this.keepFrames = keepFrames;
    }

    //Entrada de reproducción del hilo de decodificación.
    @Override
    public void run() {
        // Extracción de la información del vídeo. Establecer el formato de salida al extraído.
        extractor = new MediaExtractor();
        try {
                extractor.setDataSource(sourcePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the first video track is used. Other tracks are skipped, and the loop stops after
        // it.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (!mime.startsWith("video/")) {
                continue;
            }
            // Seleccionamos el canal para la decodificación.
            extractor.selectTrack(i);
            try {
                    codec = MediaCodec.createDecoderByType(mime);
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
                // No output surface is given, so frames are read back as Images and released
                // without rendering.
                codec.configure(format, null, null, 0);
            break;
        }
        // This is also reached when the source has no video track.
        if (codec == null) {
            // No hay decodificador, salimos.
            extractor.release();
            return;
        }

        // Inicializamos el codec.
        codec.start();

        // Obtenemos los buffers del codec.
        ByteBuffer[] targetBuffers = codec.getInputBuffers();
        codec.getOutputBuffers();

        // Reiniciamos el estado de la reproducción.
        bufferInfo = new MediaCodec.BufferInfo();
        // Pacing base: a frame is released once the time elapsed since startTime reaches its
        // presentation time.
        startTime = System.currentTimeMillis();
        endOfInput = false;

        // Mientras todo sea correcto se procede al modo reproducción.
        while (!interrupted() && !cancelled && !session.activity.playbackState.cancelled) {
            // Copied so the checks below also see a cancel coming from the activity.
            cancelled = session.activity.playbackState.cancelled;
            if (paused) {
                try {
                    // While paused, the loop only polls every 10 ms and touches neither input nor
                    // output.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            if (!endOfInput) {
                int inIndex = -1;
                try {
                    // The timeout is in microseconds, so 10000 waits up to 10 ms.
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
                        if (!cancelled) {
                            try {
                                codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            // Once end of stream is queued, no more input is read until rewind()
                            // clears the flag.
                            endOfInput = true;
                        }
                    } else {
                        try {
                            // pass processed frame for rendering.
                            // and fast forward to the position
                            if (!cancelled) {
                                long presentationTimeUs = extractor.getSampleTime();
                                codec.queueInputBuffer(inIndex, 0, sampleSize, presentationTimeUs, 0);
                                // After every queued sample, the extractor moves to the last sync
                                // frame at or before session.timeToPresentMs (times 1000 turns ms
                                // into µs). It then steps forward to that time, so input follows
                                // the session position rather than advancing sample by sample.
                                extractor.seekTo(session.timeToPresentMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                long lastPresentationTime = -1;
                                while ((extractor.getSampleTime() < ((session.timeToPresentMs * 1000)) && !session.activity.playbackState.cancelled)) {
                                    extractor.advance();
                                    // At the end of the stream the sample time stops changing;
                                    // this break keeps the loop from spinning there.
                                    if (extractor.getSampleTime() == lastPresentationTime) {
                                        break;
                                    }
                                    lastPresentationTime = extractor.getSampleTime();
                                    // Stepping toward a time at or past the duration is pointless;
                                    // the rewind below handles that case.
                                    if (session.timeToPresentMs >= targetTime)
                                        break;
                                }
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Al terminar la entrada o superar la duración, volvemos al inicio.
            if (endOfInput || session.timeToPresentMs >= targetTime) {
                rewind();
            }
            int outIndex = -1;
            // Obtenemos el buffer de salida decodificado.
            try {
                if (!cancelled) try {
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
                    // Tenemos una imagen válida decodificada: la convertimos a Bitmap mientras no se alcance el límite.
                    flushing = false;
                    // framesDecoded starts at 1, so frameLimit 5 converts four frames and then
                    // pauses. With the default -1, no frame is converted.
                    if (framesDecoded < frameLimit) {
                        Image image = codec.getOutputImage(outIndex);
                        MediaFormat f = codec.getOutputFormat();
                        int width = f.getInteger("width");
                        int height = f.getInteger("height");
                        byte[] byteArray = null;

                            Image.Plane[] planes = image.getPlanes();
                            if (planes.length >= 3) {
                                ByteBuffer buffer0 = planes[0].getBuffer();
                                ByteBuffer buffer1 = planes[1].getBuffer();
                                ByteBuffer buffer2 = planes[2].getBuffer();
                                int buffer0_size = buffer0.remaining();
                                int buffer1_size = buffer1.remaining();
                                int buffer2_size = buffer2.remaining();
                                // The planes are packed back to back into one array for the
                                // YUV-to-RGB converter, with plane 2 written before plane 1.
                                byteArray = new byte[buffer0_size + buffer1_size + buffer2_size];
                                buffer0.get(byteArray, 0, buffer0_size);
                                buffer2.get(byteArray, buffer0_size, buffer1_size);
                                buffer1.get(byteArray, buffer0_size + buffer1_size, buffer2_size);
                            }

                        // The converter and allocations are built from the first frame only. Later
                        // frames must have the same byte count and dimensions.
                        if (yuvConverter == null) {
                            yuvConverter = ScriptIntrinsicYuvToRGB.create(session.activity.renderScript, Element.U8_4(session.activity.renderScript));
                            Type.Builder tbIn = new Type.Builder(session.activity.renderScript, Element.U8(session.activity.renderScript)).setX(byteArray.length);
                            yuvAllocation = Allocation.createTyped(session.activity.renderScript, tbIn.create(), Allocation.USAGE_SCRIPT);
                            Type.Builder tbOut = new Type.Builder(session.activity.renderScript, Element.RGBA_8888(session.activity.renderScript)).setX(width).setY(height);
                            rgbAllocation = Allocation.createTyped(session.activity.renderScript, tbOut.create(), Allocation.USAGE_SCRIPT);
                            rgbBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        }
                        yuvAllocation.copyFromUnchecked(byteArray);
                        yuvConverter.setInput(yuvAllocation);
                        yuvConverter.forEach(rgbAllocation);
                        rgbAllocation.copyTo(rgbBitmap);
                        // currentFrame is the shared rgbBitmap, so the next conversion overwrites
                        // it.
                        currentFrame = rgbBitmap;
                        framesDecoded++;
                        if (framesDecoded == frameLimit) {
                            // The thread stops consuming input and output here until paused is
                            // cleared; its frames up to the limit are ready to present.
                            paused = true;
                            ready = true;
                        }
                    }
                    if (keepFrames && currentFrame != null) {
                        // The copy is needed because currentFrame is overwritten by the next
                        // conversion. Keys are presentation times in microseconds. Before the
                        // first conversion there is no frame to keep.
                        frameCache.put(bufferInfo.presentationTimeUs, currentFrame.copy(currentFrame.getConfig(), true));
                    }
                    // Esperamos hasta el momento de presentación del frame.
                    while (bufferInfo.presentationTimeUs / 1000 > System.currentTimeMillis() - startTime) {
                        if (cancelled || session.activity.playbackState.cancelled) {
                            break;
                        }
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            // Setting the interrupt flag again lets the interrupted() check in the
                            // loop condition end the thread.
                            interrupt();
                            e.printStackTrace();

                            break;
                        }
                    }
                    // Liberamos el buffer sin renderizarlo.
                    try {
                        // Without a surface there is nothing to render; the buffer only goes back
                        // to the codec.
                        codec.releaseOutputBuffer(outIndex, false);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
            }

            // The thread ends once an output buffer carries the end-of-stream flag.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
        }
        // Set before the codec is stopped, so it only means the loop has left.
        finished = true;
        try {
            codec.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        try {
            codec.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        extractor.release();
        return;
    }

    // The decoder of the other track, kept in step with this one
    public FrameDecoder peer;

    public void syncWith(FrameDecoder other) {
        peer = other;
    }
}
