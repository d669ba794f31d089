// Stand-in for jPCT-AE (3-D engine, not served here): an object's per-vertex texture coordinates (stage 0 and the further stages).
package com.threed.jpct;

public class Vectors {
    public float[] nuOrg;
    public float[] nvOrg;
    public float[][] uMul;
    public float[][] vMul;

    public Vectors(int maxVertices) {
        nuOrg = new float[maxVertices];
        nvOrg = new float[maxVertices];
    }

    /** Makes room for the coordinates of one more texture stage. */
    public void createMultiCoords() {
        uMul = new float[1][nuOrg.length];
        vMul = new float[1][nvOrg.length];
    }
}
