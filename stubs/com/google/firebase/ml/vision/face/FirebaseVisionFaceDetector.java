// Stand-in for Firebase ML Vision's face detector (Google service, not rebuilt here): a face is a
// connected region of skin-toned pixels at least minFaceSize of the image wide; the answer comes through
// the task's listeners on the main thread.
package com.google.firebase.ml.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.Closeable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The whole search runs on the calling thread before the task is returned, where Firebase runs it
 * in the background, and close() releases nothing. Boxes snap to the sampling grid: a
 * 1600-pixel-wide image gives a step of 10, so every box edge falls on a multiple of 10 pixels.
 */
public class FirebaseVisionFaceDetector implements Closeable {
    private final FirebaseVisionFaceDetectorOptions options;

    public FirebaseVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
        this.options = options;
    }

    static boolean isSkin(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return Color.alpha(color) > 0 && r > 95 && g > 40 && b > 20 && max - min > 15 && r - g > 15 && r > b;
    }

    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        Bitmap bitmap = image.getBitmap();
        // Work on a grid of at most 160 cells a side
        int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 160);
        int w = bitmap.getWidth() / step, h = bitmap.getHeight() / step;
        boolean[] skin = new boolean[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                skin[y * w + x] = isSkin(bitmap.getPixel(x * step, y * step));
            }
        }
        List<FirebaseVisionFace> faces = new ArrayList<>();
        boolean[] seen = new boolean[w * h];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) {
                continue;
            }
            int left = w, top = h, right = -1, bottom = -1;
            seen[start] = true;
            queue.add(start);
            while (!queue.isEmpty()) {
                int cell = queue.poll();
                int x = cell % w, y = cell / w;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
                int[] next = {x > 0 ? cell - 1 : -1, x < w - 1 ? cell + 1 : -1, y > 0 ? cell - w : -1, y < h - 1 ? cell + w : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n] && !seen[n]) {
                        seen[n] = true;
                        queue.add(n);
                    }
                }
            }
            if (right - left + 1 >= options.minFaceSize * w) {
                faces.add(new FirebaseVisionFace(new Rect(left * step, top * step, (right + 1) * step, (bottom + 1) * step)));
            }
        }
        return new Task<>(faces, null);
    }

    @Override
    public void close() {
    }
}
