// Stand-in for jPCT-AE (3-D engine, not served here): a 3-D vector.
package com.threed.jpct;

public class SimpleVector {
    public float x;
    public float y;
    public float z;

    public SimpleVector() {
    }

    public SimpleVector(float x, float y, float z) {
        set(x, y, z);
    }

    public SimpleVector(SimpleVector other) {
        set(other.x, other.y, other.z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Turns this vector about the y axis by angle radians. */
    public void rotateY(float angle) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        set(x * cos + z * sin, y, -x * sin + z * cos);
    }

    /** Turns this vector about the x axis by angle radians. */
    public void rotateX(float angle) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        set(x, y * cos - z * sin, y * sin + z * cos);
    }

    /** A copy turned by the angles (radians) of rotation about x, y and z, in that order. */
    public SimpleVector rotate(SimpleVector angles) {
        SimpleVector turned = new SimpleVector(this);
        turned.rotateX(angles.x);
        turned.rotateY(angles.y);
        float cz = (float) Math.cos(angles.z), sz = (float) Math.sin(angles.z);
        turned.set(turned.x * cz - turned.y * sz, turned.x * sz + turned.y * cz, turned.z);
        return turned;
    }
}
