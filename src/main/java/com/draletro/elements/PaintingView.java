/*
 * A base image layer, drawn FIT_XY, whose gesture transforms apply relative to a saved state and
 * whose hit-testing follows rotation and scale. saveTransformState records translation, rotation
 * and scale, and setTranslationP, setRotationP and setScaleP then add or multiply gesture deltas
 * onto those saved values. Hit-testing maps the view's bounds through its own transform and moves
 * them into screen coordinates. Subclasses set outOfLimits in their touch handling to reject
 * touches on empty pixels.
 */
package com.draletro.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.camera2.Convolver;

public class PaintingView extends ImageView {
    /**
     * Shared by all instances and raised by each constructor call, so later views get a higher
     * elevation and draw above earlier siblings.
     */
    public static long instanceCounter = 0;

    public Convolver convolver = null;
    public Context context;

    public float baseTranslationX = 0;
    public float baseTranslationY = 0;
    public float baseRotation = 0;
    public float baseScaleX = 1.0f;
    public float baseScaleY = 1.0f;

    public boolean showBorder = false;
    public Paint borderPaint;

    public boolean outOfLimits = false;
    public long elevationId = 0;
    public boolean locked = false;
    public Rect transformedRect = null;
    public Rect hitRect = new Rect();
    public int[] screenLocation = new int[2];

    /**
     * Maps the bounds through the matrix, giving the axis-aligned box around the transformed view,
     * then offsets it into parent coordinates. Example: a 100x100 view rotated 45 degrees gives a
     * box about 141 pixels wide.
     */
    public void updateHitRect(Matrix imageMatrix) {
        if (imageMatrix != null) {
            RectF drawRect = new RectF();
            drawRect.top = 0;
            drawRect.bottom = getHeight();
            drawRect.left = 0;
            drawRect.right = getWidth();
            imageMatrix.mapRect(drawRect);
            drawRect.offset(getLeft(), getTop());
            if (transformedRect == null)
                transformedRect = new Rect();
            drawRect.round(transformedRect);
        }
    }

    @Override
    public void getHitRect(Rect outRect) {
        // getMatrix() supplies the current translation, rotation and scale, so transformedRect is
        // set before it is read.
        updateHitRect(getMatrix());
        if (transformedRect == null) {
            super.getHitRect(outRect);
        } else {
            outRect.set(getTransformatedRect());
        }
    }

    public Rect getTransformatedRect() {
        if (transformedRect != null)
            return transformedRect;
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showBorder) {
            // The stroke is a fiftieth of the width: a width of 500 gives 10.
            borderPaint.setStrokeWidth(this.getWidth() / 50.0f);
            canvas.drawRect(-0.0f, -0.0f, this.getWidth() + 0.0f, this.getHeight() + 0.0f,
                    borderPaint);
        }

    }


    public void setFueraLimitesToFalse() {

        outOfLimits = false;
    }

    public void setRotationP(float rotationDifference) {
        setRotation(baseRotation + rotationDifference);
    }

    /**
     * Example: baseScaleX 2 and a factor of 1.5 set the scale to 3.
     */
    public void setScaleP(float scaleFactor) {
        setScaleX(baseScaleX * scaleFactor);
        setScaleY(baseScaleY * scaleFactor);

    }


    public void setTranslationP(float translationX, float translationY) {
        setTranslationX(baseTranslationX + translationX);
        setTranslationY(baseTranslationY + translationY);

    }

    public PaintingView(Context context) {
        this(context, null);
        this.setScaleType(ScaleType.FIT_XY);
    }

    public PaintingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        instanceCounter++;
        elevationId = instanceCounter;
        this.context = context;

        borderPaint = new Paint();
        borderPaint.setColor(Color.GREEN);
        borderPaint.setStyle(Paint.Style.STROKE);

        setElevation(elevationId);
        this.setScaleType(ScaleType.FIT_XY);

    }

    public boolean hitTestPoint(float x, float y) {

        // x and y are screen coordinates; a layer whose last touch landed on empty pixels rejects
        // the point at once.
        if (outOfLimits) return false;

        // The parent is cast to View, so this view must sit inside one.
        this.getHitRect(hitRect);


        ((View) this.getParent()).getLocationOnScreen(screenLocation);


        // Hit rect is relative to the parent, move it to screen coordinates
        hitRect.offset(screenLocation[0], screenLocation[1]);

        return hitRect.contains((int) x, (int) y);
    }

    /**
     * Call at the start of a gesture so the P setters build on the state at that moment.
     */
    public void saveTransformState() {
        baseTranslationX = this.getTranslationX();
        baseTranslationY = this.getTranslationY();
        baseRotation = this.getRotation();
        baseScaleX = this.getScaleX();
        baseScaleY = this.getScaleY();
    }
}
