/*
 * An EGL window surface whose output is an Android Surface, created through EglCore as soon as the
 * object is built. releaseEglSurface destroys the EGL surface and, only when the ownership flag is
 * set, also releases the Surface.
 */
package app.egl;

import android.view.Surface;

import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Surfaceを出力先とするEGLウィンドウサーフェス
 */
public class WindowSurface extends EglSurfaceBase
{

    public Surface surface;
    /**
     * When true, this object owns the Surface and releases it together with the EGL surface.
     */
    public boolean releaseSurface;

    /**
     * 出力対象
     */
    public WindowSurface(final EglCore eglCore, final Surface surface, final boolean releaseSurface)
    {
        super(eglCore);
        if (eglSurface != EGL11.EGL_NO_SURFACE)
        {
            throw new IllegalStateException("surface already created");

        }

        // The EGL surface is created before the fields are set, so a throwing creation leaves them
        // unset.
        eglSurface = eglCore.createWindowSurface(surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;

    }

    /**
     * Release the EGL surface.
     */
    public void releaseEglSurface()
    {
	    final EglCore eglCore = this.eglCore;
	    final EGLSurface egl10 = eglSurface;

        eglCore.egl.eglDestroySurface(eglCore.egl.eglGetCurrentDisplay(), egl10);
        // Resetting to EGL_NO_SURFACE marks the EGL surface as destroyed.
        eglSurface = EGL11.EGL_NO_SURFACE;
        if (surface != null)
        {
            if (releaseSurface)
            {
                surface.release();

            }
            // The reference is dropped even when the Surface is not released, so a second call
            // skips this block.
            surface = null;

        }

    }

}
