/*
 * Holds one EGLSurface tied to an EglCore and forwards make-current, presentation timestamps and
 * buffer swaps for it. The surface starts as EGL_NO_SURFACE until a subclass fills it in.
 */
package app.egl;

import android.opengl.EGL14;
import android.opengl.EGLExt;

import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * eglSurfaceの基本クラス
 * makeCurrentやswapBuffersなどの基本処理
 */
public class EglSurfaceBase
{
    public EglCore eglCore;

    public EGLSurface eglSurface = EGL11.EGL_NO_SURFACE;


    public EglSurfaceBase(EglCore eglCore) {
        this.eglCore = eglCore;

    }

    /**
     * EGLSurfaceのcurrent設定をする
     */
    public void makeCurrent()
    {
        eglCore.makeCurrent(eglSurface);
    }

    /**
     * Microseconds are multiplied by 1000, so 33,333 µs becomes 33,333,000 ns.
     */
    public void setPresentationTime(final long presentationTimeUs)
    {
        // The time goes to the current draw surface (this one, once made current), in nanoseconds
        EGLExt.eglPresentationTimeANDROID(EGL14.eglGetCurrentDisplay(), EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW), presentationTimeUs * 1000);
    }
    public boolean swapBuffers() {
        final EglCore core = eglCore;
        final EGLSurface surface = eglSurface;
        // The swap uses the thread's current display, not one held by this object.
        final boolean result = core.egl.eglSwapBuffers(core.egl.eglGetCurrentDisplay(), surface);
        // A failed swap is logged and returned rather than thrown, so the caller decides how to
        // react.
        if (!result) {
            android.util.Log.d("GlUtil", "WARNING: swapBuffers() failed");
        }
        return result;
    }

}
