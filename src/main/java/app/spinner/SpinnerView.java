/*
 * Draws a circular progress ring on a Canvas: a full background circle, then either a short arc
 * that moves around the ring over time or an arc that grows from the top. The fields are public
 * and are read again on every draw call. The spinner moves only when draw is called repeatedly,
 * since its position comes from the wall-clock time since startTime.
 */
package app.spinner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class SpinnerView {

  public int viewWidth, viewHeight;
  public boolean indeterminate = true;
  public float progress, arcFraction;
  public int strokeWidth = 20;
  public int duration;
  public long startTime;
  public int backgroundColor, progressColor, spinnerColor;
  public RectF arcBounds;
  public Paint backgroundPaint, progressPaint, spinnerPaint;

  public SpinnerView(int width, int height, int backgroundColor, int spinnerColor) {
    this.backgroundColor = backgroundColor;
    progressColor = Color.WHITE;
    this.spinnerColor = spinnerColor;
    duration = 2000;
    arcFraction = 0.2f;

    viewWidth = width;
    viewHeight = height;
    // For example, a width of 500 gives a stroke of 20, and the arc bounds become 20 to 480.
    strokeWidth = (int) (viewWidth * 4.0f / 100.0f); // from 4% of width

    // The stroke is centred on the arc path, so insetting the bounds by the stroke width keeps the
    // ring inside the view.
    arcBounds = new RectF(strokeWidth, strokeWidth, viewWidth - strokeWidth, viewHeight - strokeWidth);

    backgroundPaint = new Paint() {{
      setColor(SpinnerView.this.backgroundColor);
      setStrokeWidth(strokeWidth);
      setStyle(Paint.Style.STROKE);
    }};

    progressPaint = new Paint() {{
      setColor(progressColor);
      setStrokeWidth(strokeWidth);
      setStyle(Paint.Style.STROKE);
    }};

    spinnerPaint = new Paint() {{
      setColor(SpinnerView.this.spinnerColor);
      setStrokeWidth(strokeWidth);
      setStyle(Paint.Style.STROKE);
    }};

  }

  public void draw(Canvas canvas) {
    long runningTime = System.currentTimeMillis();

    // draw the circular background
    drawArc(canvas, 0, 1, backgroundPaint);

    if (indeterminate) {
      long progressTime = runningTime - startTime;
      // startTime starts at 0, so the first draw resets it. After that the arc's start goes once
      // around the circle every duration ms: 1000 ms into 2000 gives an offset of 0.5, which is
      // 180 degrees.
      if (progressTime > duration) {
        startTime = runningTime;
        progressTime = 0;
      }

      drawArc(canvas, (float) progressTime / duration, arcFraction, spinnerPaint);
    } else {
      drawArc(canvas, 0, progress, progressPaint);
    }
  }

  /**
   * Canvas angles are in degrees, clockwise from the 3 o'clock position, so -90 starts at the top.
   * A progress of 0.25 sweeps 90 degrees, and passing false draws only the arc, without lines to
   * the centre.
   */
  public void drawArc(Canvas canvas, float startOffset, float progress, Paint paint) {
    canvas.drawArc(arcBounds,
        -90 + startOffset * 360,
        progress * 360,
        false, paint);
  }
}
