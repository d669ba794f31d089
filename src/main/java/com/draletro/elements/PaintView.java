/*
 * A paintable image layer: touch strokes are drawn in bitmap coordinates onto paintBitmap and
 * uploaded to paintAllocation, then the screen's applyEffect runs and displayBitmap is shown.
 * setImageBitmapMascarayFrent must run first, because it builds the paint, mask, front, display
 * and shader bitmaps, their RenderScript allocations and the convolver. Each segment is also
 * recorded in historyStrokes, with null-paint entries closing a stroke, so undo and redo rebuild
 * paintBitmap from a saved base by replaying entries. While a finger drags, shaderBitmap gets a
 * copy of the display with the brush circle, and its shader feeds the screen's zoom lens.
 */
package com.draletro.elements;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.braveno.R;
import com.draletro.PaintScreen;

import app.camera2.Convolver;
import app.painting.effects.RenderScriptHolder;
import app.shadow.ShadowStyle;

import java.util.ArrayList;

public class PaintView extends PaintingView {

    /**
     * Set by setImageBitmapMascarayFrent or setPaintScreen; touch, redraw and history-button code
     * read the brush, the zoom lens and the mode flags from it.
     */
    public PaintScreen screen;

    public RenderScript renderScript;

    /**
     * The lens paint is built lazily on touch from shader, which wraps shaderBitmap; both are set
     * back to null whenever the bitmaps are rebuilt.
     */
    public Paint shaderPaint;
    public Bitmap shaderBitmap = null;
    public BitmapShader shader;
    public Canvas shaderCanvas;
    /**
     * Created on the first drawing touch; onDraw resets it to a translation that centres the lens
     * on the touch point.
     */
    public Matrix transformMatrix;
    /**
     * Touch position in view coordinates; rawTouchX and rawTouchY hold screen coordinates, which
     * are tested against the zoom view.
     */
    public float touchX;
    public float touchY;
    public float rawTouchX;
    public float rawTouchY;

    /**
     * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP; onDraw shows the lens and the brush
     * circle only while it is set.
     */
    public boolean dragging = false;


    /**
     * The shown result; touch hit-tests also sample it, and a pixel value of 0 counts as empty.
     */
    public Bitmap displayBitmap;
    public Bitmap frontBitmap;

    /**
     * paintCanvas draws strokes here, and so does historyCanvas during undo and redo; the effect
     * sees these pixels only through paintAllocation.
     */
    public Bitmap paintBitmap;
    /**
     * Its size defines the bitmap coordinate space that touch points are scaled into; initLayers
     * fills it from the grey source.
     */
    public Bitmap maskSourceBitmap;

    public Canvas paintCanvas;
    public Canvas maskCanvas;
    public Canvas frontCanvas;

    /**
     * Each allocation wraps the bitmap of the same name and is null until initLayers creates it.
     */
    public Allocation paintAllocation = null;
    public Allocation maskAllocation = null;
    public Allocation displayAllocation = null;
    public Allocation frontAllocation = null;
    public RenderScriptHolder scriptIntrinsic;

    public boolean active = true;
    // The face chooser is offered for this layer (a photo that may show people)
    public boolean faceChooserEnabled = false;
    // An untouched colour copy of the front image, when one is kept
    public Bitmap originalColorBitmap = null;

    /**
     * Segments are kept in drawing order, and an entry with null paint closes a stroke.
     * historyIndex is the last applied entry: -1 means none are applied, and -2 means no stroke
     * has saved historyBaseBitmap yet.
     */
    public ArrayList<ShadowStyle> historyStrokes = new ArrayList<>();
    public int historyIndex = -2;
    public Bitmap historyBaseBitmap = null;
    public Canvas historyCanvas = null;
    public Paint eraserPaint = new Paint();

    // Bitmap shown by showMaskBitmap()
    public Bitmap maskBitmap = null;

    // Last stroke point in bitmap coordinates, -1 when no stroke is in progress
    public float lastStrokeX = -1;
    public float lastStrokeY = -1;

    /**
     * Recycles a bitmap and accepts null; initLayers uses it on the caller's source bitmaps.
     */
    public void recycleBitmap(Bitmap bitmap) {

        if (bitmap != null) {
            bitmap.recycle();
        }

    }

    /**
     * Returns historyIndex to -2, so the next addStroke copies paintBitmap again as a new base.
     * The buttons are greyed through the given activity, not through screen.
     */
    public void clearHistory(Activity activity) {
        historyStrokes.clear();
        historyIndex = -2;
        activity.findViewById(R.id.historicoAlante).setBackgroundTintList(ColorStateList.valueOf(Color.LTGRAY));
        activity.findViewById(R.id.historicoAtras).setBackgroundTintList(ColorStateList.valueOf(Color.LTGRAY));
    }

    /**
     * Uploads the current state of paintBitmap to its allocation.
     */
    public void uploadPaintBitmap() {
        // Must follow any direct drawing on paintBitmap; otherwise the effect keeps reading the
        // old pixels.
        paintAllocation.copyFrom(paintBitmap);
    }

    /**
     * Marks the end of the current stroke as one undoable step.
     */
    public void pushHistoryStroke() {
        // Add a stroke entry with null paint to mark a stroke boundary
        historyStrokes.add(new ShadowStyle(0, 0, 0, 0, null));
        // Moving the index onto the marker leaves the current position at a stroke end, which is
        // where undo and redo start their walks.
        historyIndex++;
    }

    /**
     * Redo the next operation.
     */
    public void redo() {
        // Runs only when there is an entry beyond historyIndex; at -2 there is no base yet.
        if (historyIndex >= -1 && historyIndex + 1 < historyStrokes.size()) {

            // Reset the canvas to the base bitmap
            historyCanvas.drawColor(Color.BLACK);
            // Filling black wipes the current strokes, and the base is then drawn over it, so any
            // transparent base pixels end up black.
            if (historyBaseBitmap != null && !historyBaseBitmap.isRecycled()) {
                historyCanvas.drawBitmap(historyBaseBitmap, 0, 0, new Paint());
            }

            // Move forward to the end of the NEXT operation
            for (int i = historyIndex; i < historyStrokes.size(); i++) {
                // Steps past plain segments to the next null marker or to the end. Example: [seg,
                // seg, marker, seg, marker] at -1 stops at 2; from 2 it stops at 4.
                historyIndex++;
                if (historyIndex >= historyStrokes.size()) break;
                if (historyStrokes.get(historyIndex).paint == null) {
                    break;
                }
            }

            // Replay operations from 0 to the new historyIndex
            for (int i = 0; i < historyIndex; i++) {
                // The entry at historyIndex is a marker or lies past the end, so stopping before
                // it loses no segment. radius, dx, dy and blur are drawn as start x, start y, end
                // x and end y.
                ShadowStyle entry = historyStrokes.get(i);
                if (entry.paint != null) {
                    historyCanvas.drawLine(entry.radius, entry.dx, entry.dy, entry.blur, entry.paint);
                }
            }

            // Cleared so that the next touch move does not join a line from a point drawn before
            // the replay.
            lastStrokeX = -1;
            lastStrokeY = -1;

            uploadPaintBitmap();
            redrawCanvas();
        }
        // Button tints are refreshed even when no step was possible.
        updateHistoryButtons();
    }

    /**
     * Undo the last operation and replay the remaining history.
     */
    public void undo() {
        // Needs at least one applied entry; at -1 or -2 there is nothing to take back.
        if (historyIndex >= 0) {

            // Reset the canvas to the base bitmap
            historyCanvas.drawColor(Color.BLACK);
            if (historyBaseBitmap != null && !historyBaseBitmap.isRecycled()) {
                historyCanvas.drawBitmap(historyBaseBitmap, 0, 0, new Paint());
            }

            // Move backward to the start of the PREVIOUS operation
            for (int i = historyIndex; i >= 0; i--) {
                // Walks back to the previous marker, or to -1 when none is left. Example: [seg,
                // seg, marker, seg, marker] at 4 stops at 2; a second undo passes 1 and 0 and ends
                // at -1, replaying nothing.
                historyIndex--;
                if (historyIndex >= 0 && historyStrokes.get(historyIndex).paint == null) {
                    break;
                }
            }

            // Replay operations from 0 to the new historyIndex
            for (int i = 0; i <= historyIndex; i++) {
                // The inclusive bound does no harm, because the entry at historyIndex is either
                // nothing (-1) or a null-paint marker, which is skipped.
                ShadowStyle entry = historyStrokes.get(i);
                if (entry.paint != null) {
                    historyCanvas.drawLine(entry.radius, entry.dx, entry.dy, entry.blur, entry.paint);
                }
            }

            lastStrokeX = -1;
            lastStrokeY = -1;

            uploadPaintBitmap();
            redrawCanvas();
        }
        updateHistoryButtons();
    }

    /**
     * Runs the screen's effect for this layer, then synchronises displayAllocation's usages with
     * USAGE_SHARED as the source.
     */
    public void refreshScreen() {
        screen.applyEffect(this);
        displayAllocation.syncAll(Allocation.USAGE_SHARED);
    }

    /**
     * Needs frontAllocation and maskSourceBitmap from initLayers, so it runs after it; the
     * convolver reads the front layer at the mask bitmap's size.
     */
    public void createScripts() {

        convolver = new Convolver(renderScript);
        convolver.setInput(frontAllocation);
        convolver.setWidth(maskSourceBitmap.getWidth());
        convolver.setHeight(maskSourceBitmap.getHeight());

    }

    /**
     * Forward is grey when historyIndex is at or past the last entry; back is grey at 0 or below.
     * Example: one finished stroke [seg, marker] at 1 greys forward and tints back, and an undo to
     * -1 swaps the colours. Without a screen nothing happens.
     */
    public void updateHistoryButtons() {

        if (historyIndex >= (historyStrokes.size() - 1)) {
            if (screen != null) screen.findViewById(R.id.historicoAlante).setBackgroundTintList(ColorStateList.valueOf(Color.LTGRAY));
        } else {
            if (screen != null) screen.findViewById(R.id.historicoAlante).setBackgroundTintList(ColorStateList.valueOf(screen.getAccentColor()));
        }

        if (historyIndex <= 0) {
            if (screen != null) screen.findViewById(R.id.historicoAtras).setBackgroundTintList(ColorStateList.valueOf(Color.LTGRAY));
        } else {
            if (screen != null) screen.findViewById(R.id.historicoAtras).setBackgroundTintList(ColorStateList.valueOf(screen.getAccentColor()));
        }
    }

    /**
     * A null displayBitmap leaves the current image in place.
     */
    public void showDisplayBitmap() {
        if ((displayBitmap != null)) {
            this.setImageDrawable(new BitmapDrawable(context.getResources(), displayBitmap));
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Shows the mask bitmap in this view.
     */
    public void showMaskBitmap() {
        if (maskBitmap != null) {
            this.setImageDrawable(new BitmapDrawable(context.getResources(), maskBitmap));
        }
    }

    /**
     * Recycle the maskBitmap to free memory.
     */
    public void recycleMaskBitmap() {
        // Nulling the field keeps showMaskBitmap from showing a recycled bitmap and prevents a
        // second recycle.
        if (maskBitmap != null) { maskBitmap.recycle(); maskBitmap = null; }
    }

    /**
     * Runs the effect, copies its result into shaderBitmap for the zoom lens, marks the brush
     * there, then shows displayBitmap.
     */
    public void redrawCanvas() {

        refreshScreen();

        if (screen.brushPaint != null && shaderBitmap != null && !shaderBitmap.isRecycled()) {
            displayAllocation.copyTo(shaderBitmap);

            // Scales the touch point from view to bitmap coordinates, the same way drawStrokeTo
            // does.
            float touchXp = touchX * maskSourceBitmap.getWidth() / this.getWidth();
            float touchYp = touchY * maskSourceBitmap.getHeight() / this.getHeight();

            // The radius is scaled by the height ratio. Example: a bitmap 2000 tall in a view 1000
            // tall with brushSize 30 gets a 60-pixel circle.
            if (shaderCanvas != null) shaderCanvas.drawCircle(touchXp, touchYp, maskSourceBitmap.getHeight() * 1.0f / this.getHeight() * screen.brushSize, screen.brushPaint);
        }


        setImageDrawable(new BitmapDrawable(context.getResources(), displayBitmap));
        // Sets the zoom view's rotation back to this layer's saved rotation.
        screen.zoomView.setRotation(baseRotation);

    }

    public PaintView(Context context) {
        this(context, null);

        // Only this one-argument constructor sets up eraserPaint, as a round, anti-aliased CLEAR
        // paint; views built through the attrs constructor, including Sticker's, keep a default
        // Paint.
        eraserPaint.setAlpha(0);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);

        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setAntiAlias(true);

    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the selected layer shows the lens, and only while a finger is down; otherwise a
        // visible lens is hidden.
        if (screen != null && this == screen.selectedView) {
            if (dragging) {


                // When the finger's screen position falls inside the zoom view, toggleSide is
                // called on it.
                if (screen.zoomView.containsPoint(rawTouchX, rawTouchY))
                    screen.zoomView.toggleSide();
                // Draws the brush outline in view coordinates with the unscaled brushSize.
                canvas.drawCircle(touchX, touchY, screen.brushSize, screen.brushPaint);


                if (transformMatrix != null) {
                    screen.setZoomViewVisibility(VISIBLE);
                    transformMatrix.reset();

                    float x = touchX * maskSourceBitmap.getWidth() / this.getWidth();
                    float y = touchY * maskSourceBitmap.getHeight() / this.getHeight();

                    // Places the touch point at width/(2*scale) in shader space. Example: bitmap x
                    // 500, zoom width 300 and scale 1.5 give -500 + 100 = -400.
                    float translationX = (-1) * x + screen.zoomView.getWidth() / (screen.zoomView.scale * 2.0f);
                    float translationY = (-1) * y + screen.zoomView.getHeight() / (screen.zoomView.scale * 2.0f);


                    transformMatrix.setTranslate(translationX, translationY);

                    // Moving the shader's local matrix shifts which part of shaderBitmap the lens
                    // paint samples.
                    shaderPaint.getShader().setLocalMatrix(transformMatrix);
                    screen.zoomView.invalidate();
                }
            } else {
                if (screen.zoomView.getVisibility() == VISIBLE)
                    screen.setZoomViewVisibility(GONE);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // While touchEnabled is on, a touch only decides whether this layer was hit. outOfLimits
        // stays true unless the point lies on a non-zero displayBitmap pixel, and returning false
        // leaves the event for other views.
        if (screen.touchEnabled) {
            outOfLimits = true;
            if (x >= 0 && x < this.getWidth() &&
                    y >= 0 && y < this.getHeight()) {

                // Example: a view 1080 wide over a bitmap 2160 wide maps x 540 to pixel 1080.
                int ratioHitBMPx = (int) ((double) displayBitmap.getWidth() / this.getWidth() * x);
                int ratioHitBMPy = (int) ((double) displayBitmap.getHeight() / this.getHeight() * y);

                if (ratioHitBMPx >= 0 && ratioHitBMPx < displayBitmap.getWidth() &&
                        ratioHitBMPy >= 0 && ratioHitBMPy < displayBitmap.getHeight()) {
                    if (displayBitmap.getPixel(ratioHitBMPx, ratioHitBMPy) != 0) {
                        setFueraLimitesToFalse();
                    }
                } else {
                    // A scaled point outside the bitmap still counts as a hit.
                    setFueraLimitesToFalse();
                }
            }
            return false;
        }

        // A locked layer ignores the gesture. Apply-to-all with a white brush consumes it without
        // drawing, and otherwise only the selected layer draws. With no shaderBitmap the event is
        // consumed because the layers are not set up yet.
        if (screen.lockedView == this) return false;
        if (screen.isApplyToAll() && screen.brushPaint.getColor() == Color.WHITE) return true;
        if (!screen.isApplyToAll() && this != screen.selectedView) return false;
        if (shaderBitmap == null) return true;

        touchX = event.getX();
        touchY = event.getY();
        rawTouchX = event.getRawX();
        rawTouchY = event.getRawY();


        if (transformMatrix == null) {
            transformMatrix = new Matrix();
        }
        // Built from the shaderBitmap present on the first touch after it was made, then reused.
        if (shader == null) {
            shader = new BitmapShader(shaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        if (shaderPaint == null) {
            shaderPaint = new Paint();
            shaderPaint.setShader(shader);
        }
        // Hands the lens paint to the zoom view on every drawing touch.
        screen.zoomView.borderPaint = shaderPaint;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // Every PaintView layer gets the same view coordinates, and each scales them by
                // its own size.
                if (screen.isApplyToAll()) {
                    // Draw the same stroke on every paint layer
                    for (PaintingView view : screen.getPaintingViews()) {
                        if (view instanceof PaintView) {
                            ((PaintView) view).drawStrokeTo(x, y);
                            view.invalidate();
                        }
                    }
                } else {
                    drawStrokeTo(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Draws a final segment to the lift point; clearing the last point makes the next
                // ACTION_DOWN start a new line instead of joining this one.
                dragging = false;
                // No marker is pushed in this branch, so undo treats these segments and the next
                // marked stroke as one step.
                if (screen.isApplyToAll()) {
                    for (PaintingView view : screen.getPaintingViews()) {
                        if (view instanceof PaintView) {
                            PaintView paintView = (PaintView) view;
                            paintView.drawStrokeTo(x, y);
                            paintView.lastStrokeX = -1;
                            paintView.lastStrokeY = -1;
                            view.invalidate();
                        }
                    }
                } else {
                    drawStrokeTo(x, y);
                    lastStrokeX = -1;
                    lastStrokeY = -1;
                    invalidate();
                    // Closes the stroke for undo. A tap still adds one zero-length segment before
                    // the marker, because DOWN records the point and UP draws to it.
                    pushHistoryStroke();
                }
                break;
        }
        return true;
    }

    // Add a line to the history
    public void addStroke(float x1, float y1, float x2, float y2, Paint paint) {

        // First stroke: copy paintBitmap as the base for undo
        if (historyIndex == -2) {
            historyIndex = -1;
            // The copy is a separate mutable snapshot of the pixels before any stroke;
            // historyCanvas draws straight into paintBitmap for replays.
            historyBaseBitmap = paintBitmap.copy(paintBitmap.getConfig(), true);
            historyCanvas = new Canvas(paintBitmap);
        }

        // If we're not at the end, remove redo entries (new branch), all of them after undoing to
        // the start
        if (historyIndex >= -1) {
            // Drops the entries after historyIndex. Example: five entries at index 2 lose entries
            // 4 and 3, and the new segment becomes entry 3.
            for (int i = historyStrokes.size() - 1; i > historyIndex; i--) {
                historyStrokes.remove(i);
            }
        }

        // Endpoints are passed in ShadowStyle's constructor order; replay reads them back from
        // radius, dx, dy and blur.
        historyStrokes.add(new ShadowStyle(x1, y1, x2, y2, paint));
        historyIndex++;

        updateHistoryButtons();
    }

    /**
     * Draws a line from the last stroke point to the given view point.
     */
    public void drawStrokeTo(float x, float y) {
        // Without a screen there is no brush paint to draw with.
        if (this.screen == null) return;

        // Example: a view 1000 wide over a bitmap 3000 wide maps x 200 to 600.
        float touchXp = x * maskSourceBitmap.getWidth() / this.getWidth();
        float touchYp = y * maskSourceBitmap.getHeight() / this.getHeight();

        // The first point after a reset only sets the start; each later point adds a history entry
        // and draws the same segment.
        if (lastStrokeX != -1) {
            addStroke(lastStrokeX, lastStrokeY, touchXp, touchYp, screen.brushPaint);
            paintCanvas.drawLine(lastStrokeX, lastStrokeY, touchXp, touchYp, screen.brushPaint);
        }
        lastStrokeX = touchXp;
        lastStrokeY = touchYp;

        uploadPaintBitmap();
        redrawCanvas();
    }

    public void setImageBitmapMascarayFrent(PaintScreen paintScreen, RenderScript renderScript, Bitmap bitmap) {
        setImageBitmapMascarayFrent(paintScreen, renderScript, bitmap, true);
    }

    /**
     * Copies the transparency of source into dest: fully transparent pixels get the given color,
     * semi-transparent pixels a light color with the source alpha, opaque pixels stay unchanged.
     */
    public void setTransparentSourceBlackToDest(Bitmap source, Bitmap dest, int color) {
        // Source and dest must be the same size, because pixels are read at the source size and
        // written back at the dest size from one array.
        int[] srcPixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(srcPixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

        int[] dstPixels = new int[srcPixels.length];
        dest.getPixels(dstPixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

        for (int i = 0; i < srcPixels.length; ++i) {
            int alpha = Color.alpha(srcPixels[i]);
            if (alpha == 0) {
                dstPixels[i] = color;
            } else if (alpha < 255) {
                // Example: alpha 128 becomes argb(128, 128, 255, 255).
                dstPixels[i] = Color.argb(alpha, alpha, 255, 255);
            }
            // Fully opaque pixels: dest passes through unchanged
        }

        dest.setPixels(dstPixels, 0, dest.getWidth(), 0, 0, dest.getWidth(), dest.getHeight());
    }

    /**
     * Creates an ARGB_8888 copy of the given bitmap as maskBitmap.
     */
    public void createMaskBitmap(Bitmap sourceA8) {
        // An ALPHA_8 source is drawn tinted by the paint colour, black by default; a recycled
        // source leaves the new bitmap fully transparent.
        maskBitmap = Bitmap.createBitmap(sourceA8.getWidth(), sourceA8.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        Canvas canvas = new Canvas(maskBitmap);
        if (!sourceA8.isRecycled()) {
            canvas.drawBitmap(sourceA8, 0, 0, paint);
        }
    }

    /**
     * Builds the paint layer from bitmap: white where opaque, black where transparent, and a light
     * colour with the source alpha in between. bitmap itself then serves as both the grey and the
     * front source. initLayers recycles both, so callers must not use bitmap afterwards.
     */
    public void setImageBitmapMascarayFrent(PaintScreen paintScreen, RenderScript renderScript, Bitmap bitmap, boolean createDisplay) {

        this.screen = paintScreen;

        Bitmap paintBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        paintBitmap.eraseColor(Color.WHITE);
        setTransparentSourceBlackToDest(bitmap, paintBitmap, Color.BLACK);

        setImageBitmapMascarayFrent(renderScript, paintBitmap, bitmap, bitmap, bitmap.getWidth(), bitmap.getHeight(), createDisplay);


    }

    public void setPaintScreen(PaintScreen paintScreen) {
        this.screen = paintScreen;

    }

    public void setImageBitmapMascarayFrent(RenderScript renderScript, Bitmap maskSourceBitmap, Bitmap graySourceBitmap, Bitmap frontSourceBitmap, int width, int height) {
        setImageBitmapMascarayFrent(renderScript, maskSourceBitmap, graySourceBitmap, frontSourceBitmap, width, height, true);
    }


    /**
     * The maskSourceBitmap parameter fills paintBitmap, graySourceBitmap fills the field
     * maskSourceBitmap, and frontSourceBitmap fills frontBitmap. Each old bitmap is recycled
     * before its replacement is made; with createDisplay false the existing displayBitmap is kept.
     */
    public void setImageBitmapMascarayFrent(RenderScript renderScript, Bitmap maskSourceBitmap, Bitmap graySourceBitmap, Bitmap frontSourceBitmap, int width, int height, boolean createDisplay) {

        this.renderScript = renderScript;

        if (this.paintBitmap != null) {
            this.paintBitmap.recycle();
            this.paintBitmap = null;
        }
        this.paintBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        if (this.maskSourceBitmap != null) {
            this.maskSourceBitmap.recycle();
            this.maskSourceBitmap = null;
        }
        this.maskSourceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        if (this.frontBitmap != null) {
            this.frontBitmap.recycle();
            this.frontBitmap = null;
        }
        this.frontBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        if (createDisplay) {
            if (this.displayBitmap != null) {
                this.displayBitmap.recycle();
                this.displayBitmap = null;
            }
            this.displayBitmap = Bitmap.createBitmap(this.maskSourceBitmap.getWidth(), this.maskSourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        if (this.shaderBitmap != null) {
            this.shaderBitmap.recycle();
            this.shaderBitmap = null;
        }
        this.shaderBitmap = Bitmap.createBitmap(this.maskSourceBitmap.getWidth(), this.maskSourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.shaderCanvas = new Canvas(this.shaderBitmap);
        // The lens shader is made again from the new shaderBitmap on the next touch.
        this.shader = null;
        this.shaderPaint = null;


        // initLayers needs the new bitmaps, and createScripts needs the allocations that
        // initLayers makes.
        initLayers(maskSourceBitmap, graySourceBitmap, frontSourceBitmap);
        createScripts();
    }

    public void initLayers(Bitmap maskSourceBitmap, Bitmap graySourceBitmap, Bitmap frontSourceBitmap) {


        // Sources are drawn at native size from the top-left corner with an identity matrix;
        // nothing is scaled to width and height.
        paintCanvas = new Canvas(paintBitmap);
        maskCanvas = new Canvas(this.maskSourceBitmap);
        frontCanvas = new Canvas(frontBitmap);
        frontCanvas.drawColor(Color.TRANSPARENT);


        Matrix drawMatrix = new Matrix();

        if (graySourceBitmap != null && !graySourceBitmap.isRecycled())
            maskCanvas.drawBitmap(graySourceBitmap, drawMatrix, null);

        if (frontSourceBitmap != null && !frontSourceBitmap.isRecycled())
            frontCanvas.drawBitmap(frontSourceBitmap, drawMatrix, null);

        if (maskSourceBitmap != null && !maskSourceBitmap.isRecycled())
            paintCanvas.drawBitmap(maskSourceBitmap, drawMatrix, null);


        // The allocations wrap the field bitmaps after the sources have been drawn into them.
        maskAllocation = Allocation.createFromBitmap(renderScript, this.maskSourceBitmap);
        paintAllocation = Allocation.createFromBitmap(renderScript, paintBitmap);
        displayAllocation = Allocation.createFromBitmap(renderScript, this.displayBitmap);
        frontAllocation = Allocation.createFromBitmap(renderScript, this.frontBitmap);

        // Recycles the caller's sources, so they must not be used after this call.
        recycleBitmap(maskSourceBitmap);
        recycleBitmap(graySourceBitmap);
        recycleBitmap(frontSourceBitmap);
    }

}
