/*
 * Runs on the decoder thread that BackgroundRenderer.loadVideoTexture starts once openSource
 * succeeds. It builds a MediaCodec for the extractor's video track, sends its output to the
 * renderer's Surface, starts it, then hands control to decodeLoop. It reads renderer.surface when
 * run begins, and loadVideoTexture creates that surface before starting the thread.
 */
package app.camera.render;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

import app.video.ThrottledDecoder;

public class DecoderTask implements Runnable
{
    //puntero padre
    public final BackgroundRenderer renderer;

    //videoextractor
    public final ThrottledDecoder extractor;

    //constructor
    public DecoderTask(BackgroundRenderer renderer, ThrottledDecoder extractor)
    {
        this.renderer = renderer;
        this.extractor = extractor;
    }

    //ejecutivo final
    @Override
    public void run()
    {
        try
        {
            //abrir el decoder con el formato de la pista, salida al surface
            Surface surface = renderer.surface;
            MediaFormat trackFormat = extractor.extractor.getTrackFormat(extractor.videoTrack);
            // The decoder type comes from the track's "mime" entry; if creation throws
            // IOException, it is printed and the thread ends without decoding.
            extractor.codec = MediaCodec.createDecoderByType(trackFormat.getString("mime"));
            // Giving the Surface here makes decoded frames land in the SurfaceTexture, which fires
            // FrameListener.
            extractor.codec.configure(trackFormat, surface, null, 0);
            MediaCodec codec = extractor.codec;
            if (codec != null)
            {
                codec.start();
            }
            //bucle de decodificacion
            extractor.decodeLoop();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
