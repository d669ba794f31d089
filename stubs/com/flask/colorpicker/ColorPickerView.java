// Stand-in for the QuadFlask colour picker's wheel view (not served here): draws the wheel with the
// project's own dot patterns (FLOWER the dense one, CIRCLE the sparse one) and picks the colour of the
// dot nearest to a touch.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.colorwheel.Dot;
import app.pattern.BasePattern;
import app.pattern.DensePattern;
import app.pattern.RenderState;
import app.pattern.SparsePattern;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE {FLOWER, CIRCLE}

    private final List<OnColorChangedListener> listeners = new ArrayList<>();
    private BasePattern renderer = new DensePattern();
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private Dot selectedDot;
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(4);
    }

    public void setWheelType(WHEEL_TYPE type) {
        renderer = type == WHEEL_TYPE.FLOWER ? new DensePattern() : new SparsePattern();
        invalidate();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), (int) (300 * getResources().getDisplayMetrics().density));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        Bitmap wheel = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        RenderState state = new RenderState();
        state.canvas = new Canvas(wheel);
        state.ringCount = density;
        state.maxRadius = size / 2f * 0.9f;
        state.gap = state.maxRadius / (density - 1) * 0.75f;
        state.dotRadius = state.gap * 0.25f;
        // This stub always draws at full brightness and full alpha, whereas the library's view
        // takes these values from its lightness and alpha settings.
        state.brightness = 1f;
        state.alpha = 1f;
        renderer.state = state;
        renderer.draw();
        canvas.drawBitmap(wheel, 0, 0, null);
        wheel.recycle();
        if (selectedDot != null) {
            selectionPaint.setColor(Color.BLACK);
            canvas.drawCircle(selectedDot.x, selectedDot.y, state.gap, selectionPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Dot nearest = null;
        float best = Float.MAX_VALUE;
        for (Dot dot : renderer.getPoints()) {
            float d = (dot.x - event.getX()) * (dot.x - event.getX()) + (dot.y - event.getY()) * (dot.y - event.getY());
            if (d < best) {
                best = d;
                nearest = dot;
            }
        }
        if (nearest != null) {
            selectedDot = nearest;
            selectedColor = nearest.getColor();
            for (OnColorChangedListener listener : listeners) {
                listener.onColorChanged(selectedColor);
            }
            invalidate();
        }
        return true;
    }
}
