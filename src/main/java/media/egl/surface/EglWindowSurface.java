package media.egl.surface;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

/**
 * GLES
 */
public class EglWindowSurface {
    /**
     * EGL
     */
    public f.r.a.a.b_2 eglCore;
    /**
     * 窗口的Surface
     */
    public f.r.a.d.b_2 windowSurface;

    public EglWindowSurface(Surface surface){
        // EGL_NO_CONTEXT means this context shares no objects with any other.
        eglCore = new f.r.a.a.b_2(EGL14.EGL_NO_CONTEXT, 1);
        windowSurface = new f.r.a.d.b_2(eglCore,surface,true);
        // make the window surface current on the EGL context
        f.r.a.d.a_2 baseSurface = windowSurface;
        f.r.a.a.b_2 core = baseSurface.a;
        EGLSurface eglSurface = baseSurface.b;
        if (core.a == EGL14.EGL_NO_DISPLAY) {
            Log.d("f.r.a.a.b", "NOTE: makeSurfaceCurrent w/o display");
        }
        // Binds for draw and read on the calling thread; GL calls made there then render to this
        // window.
        if (!EGL14.eglMakeCurrent(core.a, eglSurface, eglSurface, core.b)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

}
