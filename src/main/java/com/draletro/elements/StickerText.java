/*
 * A sticker that renders text into bitmaps and keeps its settings in textData. renderText applies
 * the font option's size, styleId as the colour and its typeface, lays the text out centred and
 * wrapped at the given width, and draws it into a new bitmap of that width and the layout's
 * height. Touch handling first takes displayBitmap from the current drawable, so Sticker's pixel
 * hit-test has a bitmap to read.
 */
package com.draletro.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.shadow.font.FontManager;
import app.shadow.font.FontOption;

public class StickerText extends Sticker {

    public TextPaint textPaint;
    public FontManager fontProvider;
    public StickerTextData textData = new StickerTextData();


    public StickerText(Context context) {
        this(context, null);
    }


    public StickerText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        fontProvider = new FontManager(context.getResources());

    }

    /**
     * Renders the given text to a bitmap of the given width.
     */
    public Bitmap renderText(FontOption text, int textWidth) {

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(text.style.size);
        textPaint.setColor(text.style.styleId);
        textPaint.setTypeface(fontProvider.getTypeface(text.style.fontName));

        StaticLayout sl = new StaticLayout(text.name, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f,
                true);
        int textHeight = sl.getHeight();


        // Each side is at least 1 pixel: an empty layout still yields a 1-pixel-tall bitmap.
        Bitmap bitmap = Bitmap.createBitmap(textWidth > 0 ? textWidth : 1, textHeight > 0 ? textHeight : 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        sl.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(displayBitmap==null){
            // The current drawable must be a BitmapDrawable.
            displayBitmap=((BitmapDrawable)getDrawable()).getBitmap();
        }
        return super.onTouchEvent(event);
    }

}
