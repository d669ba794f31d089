/*
 * Creates and binds EGL window surfaces against whatever display and context are already current
 * on the calling thread, using the EGL10 API. The constructor only records the config;
 * createWindowSurface and makeCurrent both look up the current display, and makeCurrent reuses the
 * current context. A context must therefore already be current before these methods run. release
 * leaves the display and context untouched.
 */
package app.egl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EglCore {

    public EGL10 egl;

    public EGLConfig eglConfig;

    /**
     * The config is stored only when non-null, so a null argument leaves eglConfig null for later
     * surface creation.
     */
    public EglCore(final EGLConfig eGLConfig) {

        egl = (EGL10) EGLContext.getEGL();
        final EGLContext context = egl.eglGetCurrentContext();
        if (eGLConfig != null) {
            eglConfig = eGLConfig;
        }
    }

    public EGLSurface createWindowSurface(Object sf) {
        // Only Surface or SurfaceTexture is accepted, and anything else throws before any EGL call
        // is made.
        if (!(sf instanceof Surface) && !(sf instanceof SurfaceTexture)) {
            throw new RuntimeException("invalid surface: " + sf);

        }
        // The attribute list holds only the terminator, so the surface gets default attributes.
        final int[] surfaceAttribs = {
                EGL10.EGL_NONE
        };
        EGLSurface eglSurface = egl.eglCreateWindowSurface(egl.eglGetCurrentDisplay(), eglConfig, sf,
                surfaceAttribs);
        // The EGL error code is checked before the null result, so an EGL failure is reported with
        // its hex code.
        final int err = egl.eglGetError();
        if (err != EGL10.EGL_SUCCESS) {
            throw new RuntimeException("eglCreateWindowSurface" + ": EGL error: 0x" + Integer.toHexString(err));

        }
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");

        }
        return eglSurface;

    }

    public void makeCurrent(EGLSurface eglSurface) {
        final EGLDisplay display = egl.eglGetCurrentDisplay();
        if (display == egl.EGL_NO_DISPLAY) {
            android.util.Log.d("EglCore", "NOTE: makeCurrent w/o display");

        }
        // The same surface is bound for draw and read under the thread's existing context.
        if (!egl.eglMakeCurrent(display, eglSurface, eglSurface, egl.eglGetCurrentContext())) {
            throw new RuntimeException("eglMakeCurrent failed");

        }

    }

    public void release() {
        // 解放処理は行わない
    }

}
