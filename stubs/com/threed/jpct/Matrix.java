// Stand-in for jPCT-AE (3-D engine, not served here): a 4x4 transformation matrix.
package com.threed.jpct;

public class Matrix {
    public final float[] values = new float[16];

    public Matrix() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            values[i] = i % 5 == 0 ? 1 : 0;
        }
    }
}
