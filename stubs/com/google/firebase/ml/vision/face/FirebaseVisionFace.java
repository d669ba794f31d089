// Stand-in for Firebase ML Vision's FirebaseVisionFace (Google service, not rebuilt here): a found face's
// box; its outline is the ellipse inside the box.
package com.google.firebase.ml.vision.face;

import android.graphics.Rect;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionFace {
    private final Rect boundingBox;

    public FirebaseVisionFace(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public FirebaseVisionFaceContour getContour(int contourType) {
        List<FirebaseVisionPoint> points = new ArrayList<>();
        for (int i = 0; i < 36; i++) {
            double angle = Math.PI * 2 * i / 36;
            points.add(new FirebaseVisionPoint((float) (boundingBox.exactCenterX() + Math.cos(angle) * boundingBox.width() / 2),
                    (float) (boundingBox.exactCenterY() + Math.sin(angle) * boundingBox.height() / 2)));
        }
        return new FirebaseVisionFaceContour(contourType, points);
    }
}
