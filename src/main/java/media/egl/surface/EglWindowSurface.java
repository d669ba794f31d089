package media.egl.surface;

import android.opengl.EGL14;
import android.view.Surface;

import com.otaliastudios.opengl.core.EglCore;

/**
 * GLES
 */
public class EglWindowSurface {
    /**
     * EGL
     */
    public EglCore eglCore;
    /**
     * 窗口的Surface
     */
    public com.otaliastudios.opengl.surface.EglWindowSurface windowSurface;

    public EglWindowSurface(Surface surface){
        // EGL_NO_CONTEXT means this context shares no objects with any other.
        eglCore = new EglCore(EGL14.EGL_NO_CONTEXT, 1);
        windowSurface = new com.otaliastudios.opengl.surface.EglWindowSurface(eglCore,surface,true);
        // make the window surface current on the EGL context: it binds for draw and read on the
        // calling thread, so GL calls made there then render to this window
        windowSurface.makeCurrent();
    }

}
