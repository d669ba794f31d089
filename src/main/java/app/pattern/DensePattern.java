/*
 * Draws concentric rings of dots on state.canvas and mirrors each dot into points. It updates
 * existing Dot objects in order and appends new ones once the list runs out. Hue comes from the
 * dot's angle, saturation from its fraction of maxRadius, and value from state.brightness. state
 * must be assigned before draw is called.
 */
package app.pattern;

import android.graphics.Color;
import android.graphics.Paint;

import app.colorwheel.Dot;

public class DensePattern extends BasePattern {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float[] hsv = new float[3];

    public float spacingFactor = 1.2f;

    @Override
    public void draw() {
        int index = 0;
        int size = points.size();
        float centerX = state.canvas.getWidth() / 2f;
        int ringCount = state.ringCount;
        float dotRadius = state.dotRadius;
        float maxRadius = state.maxRadius;
        float gap = state.gap;

        for (int i = 0; i < ringCount; i++) {
            float currentRadius = (i / (float) (ringCount - 1)) * maxRadius;
            float dynamicGap = gap;

            if (i != 0) {
                // Spacing grows outward: with ringCount 10 and gap 20, ring 2 gets 20 - 0.3*1.2*20
                // = 12.8 and ring 9 gets 20 + 0.4*1.2*20 = 29.6.
                float factor = ((float) i - ringCount / 2f) / ringCount;
                dynamicGap += factor * (spacingFactor * gap);
            }

            // The lower bound keeps the drawn radius, spacing minus dotRadius, at 1.5 or more.
            float spacing = Math.max(1.5f + dotRadius, dynamicGap);
            int pointCount = Math.min(countPoints(currentRadius, spacing), ringCount * 2);

            for (int j = 0; j < pointCount; j++) {
                // Even-indexed rings are rotated by half a step, so dots alternate between
                // neighboring rings.
                double thetaOffset = (Math.PI / pointCount) * ((i + 1) % 2);
                double theta = (Math.PI * 2 * j) / pointCount + thetaOffset;

                float posX = centerX + (float) (currentRadius * Math.cos(theta));
                float posY = centerX + (float) (currentRadius * Math.sin(theta));

                hsv[0] = (float) (180.0 * theta / Math.PI);
                hsv[1] = currentRadius / maxRadius;
                hsv[2] = state.brightness;

                paint.setColor(Color.HSVToColor(hsv));
                paint.setAlpha(Math.round(state.alpha * 255));

                state.canvas.drawCircle(posX, posY, spacing - dotRadius, paint);

                if (index < size) {
                    points.get(index).update(posX, posY, hsv);
                } else {
                    points.add(new Dot(posX, posY, hsv));
                }

                index++;
            }
        }
    }
}
