/*
 * Draws the same ring layout as DensePattern but uses the fixed state.gap on every ring with no
 * cap on dots per ring. It syncs each dot's position and HSV color into points, reusing existing
 * entries by index and appending past the end.
 */
package app.pattern;

import android.graphics.Color;
import android.graphics.Paint;

import app.colorwheel.Dot;

public class SparsePattern extends BasePattern {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float[] hsv = new float[3];
    @Override
    public void draw() {
        int screenWidth = state.canvas.getWidth();
        final float centerX = screenWidth / 2f;
        final int ringCount = state.ringCount;
        final float maxRadius = state.maxRadius;
        
        int pointIndex = 0;

        final double fullCircle = 6.283185307179586;

        int cachedPointsSize = points.size();

        for (int ringIndex = 0; ringIndex < ringCount; ringIndex++) {
            float ringFactor = (float) ringIndex / (ringCount - 1);
            // Radius runs evenly from 0 at ring 0 to maxRadius at the last ring; with 5 rings the
            // radii are 0, 0.25, 0.5, 0.75 and 1.0 times maxRadius.
            float currentRadius = ringFactor * maxRadius;
            float gapHits = state.gap;
            // At radius 0 the asin argument is infinite, so the result is NaN, its int cast is 0,
            // and Math.max turns that into one dot at the center.
            int segmentCount = countPoints(currentRadius, gapHits);

            for (int segmentIndex = 0; segmentIndex < segmentCount; segmentIndex++) {
                double offset = (Math.PI / segmentCount) * ((ringIndex + 1) % 2);
                double angle = (fullCircle * segmentIndex) / segmentCount + offset;

                float posX = centerX + (float) (currentRadius * Math.cos(angle));
                float posY = centerX + (float) (currentRadius * Math.sin(angle));

                hsv[0] = (float) (180.0 * angle / Math.PI);
                hsv[1] = currentRadius / maxRadius;
                hsv[2] = state.brightness;

                paint.setColor(Color.HSVToColor(hsv));
                paint.setAlpha(Math.round(255 * state.alpha));

                state.canvas.drawCircle(posX, posY, gapHits - state.dotRadius, paint);

                if (pointIndex < cachedPointsSize) {
                    points.get(pointIndex).update(posX, posY, hsv);
                } else {
                    points.add(new Dot(posX, posY, hsv));
                }

                pointIndex++;
            }
        }
    }
}
