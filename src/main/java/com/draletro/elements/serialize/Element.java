/*
 * Saves a layer through Java serialization: the default fields go first, then the four transient
 * bitmaps in a fixed order, each written as an int length followed by that many PNG bytes, with -1
 * marking a null bitmap. The order is the only thing that ties each byte block to its field, so
 * writeObject and readObject must list the bitmaps identically. Restored bitmaps are decoded as
 * mutable.
 */
package com.draletro.elements.serialize;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.draletro.elements.StickerTextData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A saved layer: its images, text, placement and colour settings. Bitmaps are not Serializable, so
 * they are written as PNG bytes.
 */
public class Element implements Serializable {
    // 1 = text layer
    public int tipoElement;
    /**
     * Marked transient so defaultWriteObject skips them; writeObject appends them itself after the
     * other fields.
     */
    public transient Bitmap mBitmapFrente;
    public transient Bitmap mBitmapMascara;
    public transient Bitmap mBitmapFrenteColorOriginal;
    public transient Bitmap salidaConMascaraAplicada;
    public StickerTextData textData;
    public float translationBaseX;
    public float translationBaseY;
    public float rotationBase;
    public float scaleBaseX = 1;
    public float scaleBaseY = 1;
    public int width;
    public int height;
    public boolean esFotoConPersonas;
    public long id;
    public long contador;
    public int seekBarVignetteProgress = 390;
    public int seekBarContrastProgress = 50;
    public int seekBarBrilloProgress = 50;
    public int seekBarHueProgress = 50;
    public int seekBarSaturationProgress = 50;
    public int seekBarTemperatureProgress = 50;
    public int seekBarTintProgress = 50;

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The default fields must come before the bitmaps, because readObject calls
        // defaultReadObject first and then reads the bitmap blocks.
        out.defaultWriteObject();
        writeBitmap(out, mBitmapFrente);
        writeBitmap(out, mBitmapMascara);
        writeBitmap(out, mBitmapFrenteColorOriginal);
        writeBitmap(out, salidaConMascaraAplicada);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mBitmapFrente = readBitmap(in);
        mBitmapMascara = readBitmap(in);
        mBitmapFrenteColorOriginal = readBitmap(in);
        salidaConMascaraAplicada = readBitmap(in);
    }

    /**
     * A null bitmap costs only the 4-byte -1; a bitmap whose PNG comes to 1200 bytes writes the
     * int 1200 and then those 1200 bytes.
     */
    static void writeBitmap(ObjectOutputStream out, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            out.writeInt(-1);
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        out.writeInt(png.size());
        png.writeTo(out);
    }

    static Bitmap readBitmap(ObjectInputStream in) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        byte[] png = new byte[size];
        // readFully reads exactly size bytes or throws EOFException, so a cut-off stream fails
        // here instead of decoding part of a PNG.
        in.readFully(png);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without inMutable the decoded bitmap would be immutable and could not be drawn on or
        // changed.
        options.inMutable = true;
        return BitmapFactory.decodeByteArray(png, 0, size, options);
    }
}
