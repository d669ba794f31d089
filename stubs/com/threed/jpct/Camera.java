// Stand-in for jPCT-AE (3-D engine, not served here): the viewer: where it looks from and to.
package com.threed.jpct;

public class Camera {
    public static final int CAMERA_MOVEIN = 0;
    public static final int CAMERA_MOVEOUT = 1;

    public final SimpleVector position = new SimpleVector();
    public SimpleVector target = new SimpleVector(0, 0, 1);
    public float rotationY;
    public float fov = 1.25f;
    public float frustumOffsetX;
    public float frustumOffsetY;
    public float scaleX = 1;
    public float scaleY = 1;

    public void lookAt(SimpleVector target) {
        this.target = new SimpleVector(target);
    }

    public void rotateCameraY(float angle) {
        rotationY += angle;
    }

    /** Moves along the viewing direction: out (away from the target) or in. */
    public void moveCamera(int mode, float speed) {
        float dx = target.x - position.x, dy = target.y - position.y, dz = target.z - position.z;
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length == 0) {
            dz = 1;
            length = 1;
        }
        float step = (mode == CAMERA_MOVEOUT ? -speed : speed) / length;
        position.set(position.x + dx * step, position.y + dy * step, position.z + dz * step);
    }

    /** The projection's scale for a screen of this size. */
    public void calcFOV(int width, int height) {
        scaleX = width / (2f * fov);
        scaleY = scaleX;
    }

    public float getFOV() {
        return fov;
    }
}
