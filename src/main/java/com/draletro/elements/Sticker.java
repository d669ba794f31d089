/*
 * A PaintView layer whose every touch first updates outOfLimits from the pixel under the finger.
 * Text stickers count any point inside the view as a hit; other stickers need a non-zero
 * displayBitmap pixel. The event reaches PaintView's handling only while the PaintScreen's
 * touchEnabled flag is off, and context is cast to PaintScreen, so a sticker must be created with
 * one.
 */
package com.draletro.elements;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.draletro.PaintScreen;


public class Sticker extends PaintView {

    public Sticker(Context context) {
        this(context, null);
    }

    public Sticker(Context context, AttributeSet attrs) {
        super(context, attrs);
        new PointF();
        this.context = context;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        outOfLimits = true;
        float x = event.getX();
        float y = event.getY();

        if (x >= 0 && x < this.getWidth() &&
                y >= 0 && y < this.getHeight()) {

            // displayBitmap must be set before any touch lands inside the view.
            int ratioHitBMPx = (int) ((double) displayBitmap.getWidth() / this.getWidth() * x);
            int ratioHitBMPy = (int) ((double) displayBitmap.getHeight() / this.getHeight() * y);

            if (ratioHitBMPx >= 0 && ratioHitBMPx < displayBitmap.getWidth() &&
                    ratioHitBMPy >= 0 && ratioHitBMPy < displayBitmap.getHeight()) {

                int color = displayBitmap.getPixel(ratioHitBMPx, ratioHitBMPy);
                boolean fueraLimites = (color == 0);

                if (fueraLimites) {
                    // text stickers also accept touches on empty pixels
                    if (this instanceof StickerText) {
                        setFueraLimitesToFalse();
                    }
                } else {
                    setFueraLimitesToFalse();
                }
            } else {
                setFueraLimitesToFalse();
            }
        }

        if(((PaintScreen)context).touchEnabled) return false;

        return super.onTouchEvent(event);
    }


}
