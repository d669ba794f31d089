/*
 * Wraps one GL program that draws an external texture. The constructor compiles both shaders,
 * links them and looks up the uniform and attribute locations once. draw then uses those locations
 * on every call: it binds the program and the texture on unit 0, uploads both matrices and both
 * vertex arrays, draws a triangle strip, and afterwards disables the attributes and unbinds the
 * texture and the program. All calls must run on the thread whose GL context is current.
 */
package com.recording.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GL program that draws an external (camera or video) texture, transformed by its texture matrix.
 * It needs a current GL context.
 */
public class Texture2dProgram {
    /**
     * Positions are transformed by uMVPMatrix and texture coordinates by uTexMatrix, of which only
     * xy is passed on to the fragment shader.
     */
    static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";
    /**
     * samplerExternalOES needs the extension directive as the first line and samples only
     * GL_TEXTURE_EXTERNAL_OES textures, not GL_TEXTURE_2D ones.
     */
    static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    public final int programHandle;
    final int mvpMatrixLoc;
    final int texMatrixLoc;
    final int positionLoc;
    final int textureCoordLoc;

    public Texture2dProgram() {
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(programHandle, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER_EXT));
        GLES20.glLinkProgram(programHandle);
        mvpMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        texMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
        positionLoc = GLES20.glGetAttribLocation(programHandle, "aPosition");
        textureCoordLoc = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
    }

    /**
     * Returns the new shader handle for glAttachShader.
     */
    static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Both strides are in bytes. For Drawable2d's full rectangle the call is firstVertex 0,
     * vertexCount 4, coordsPerVertex 2 and vertexStride 8.
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex,
                     int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        GLES20.glUseProgram(programHandle);
        // sTexture is never set, so it keeps its default of unit 0; that is why the texture is
        // bound on GL_TEXTURE0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // transpose is false because the matrices are column-major, as android.opengl.Matrix
        // builds them.
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLoc);
        // The pointer comes from a client-side buffer, read from its current position, so the
        // buffer must be direct and rewound.
        GLES20.glVertexAttribPointer(positionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLoc);
        GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        // A strip of 4 vertices makes 2 triangles that cover the rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(textureCoordLoc);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }
}
