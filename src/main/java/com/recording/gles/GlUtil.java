/*
 * Holds a shared 4x4 identity matrix, filled once at class load.
 */
package com.recording.gles;

import android.opengl.Matrix;

/**
 * GL helpers.
 */
public class GlUtil {
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }
}
