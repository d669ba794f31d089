/*
 * Flags a new video frame on the renderer under frameLock and asks the activity's GL view to
 * render; drawFrame clears the flag after updateTexImage.
 */
package app.camera.render;

import android.graphics.SurfaceTexture;

import com.braveno.CameraActivity;

public class FrameListener implements SurfaceTexture.OnFrameAvailableListener
{
    public final BackgroundRenderer renderer;

    public FrameListener(BackgroundRenderer renderer)
    {
        this.renderer = renderer;
    }

    //listener de frames nuevos del surfaceTexture
    @Override
    public void onFrameAvailable(SurfaceTexture st)
    {
        synchronized (renderer.frameLock)
        {
            // Frames that arrive while the flag is still set request no further render;
            // renderer.context must be a CameraActivity or the cast fails.
            if (!renderer.frameAvailable)
            {
                //marcar como disponible el frame
                renderer.frameAvailable = true;
                //forzar render
                ((CameraActivity) (renderer.context)).glView.requestRender();
            }
        }
    }
}
