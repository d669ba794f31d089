package com.recording.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A shape to draw with a Texture2dProgram: its vertices and texture coordinates.
 */
public class Drawable2d {
    public enum Prefab {FULL_RECTANGLE}

    // Two triangles in a strip over the whole viewport, and the texture over them
    static final float[] FULL_RECTANGLE_COORDS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    static final float[] FULL_RECTANGLE_TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public final FloatBuffer vertexArray;
    public final FloatBuffer texCoordArray;
    public final int coordsPerVertex = 2;
    public final int vertexStride = coordsPerVertex * 4;
    public final int texCoordStride = 2 * 4;
    public final int vertexCount;

    public Drawable2d(Prefab shape) {
        vertexArray = buffer(FULL_RECTANGLE_COORDS);
        texCoordArray = buffer(FULL_RECTANGLE_TEX_COORDS);
        vertexCount = FULL_RECTANGLE_COORDS.length / coordsPerVertex;
    }

    static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
