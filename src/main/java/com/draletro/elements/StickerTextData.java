/*
 * Serializable text sticker settings with defaults: red text, fuenteSize 100, burbuja1 drawable,
 * burbujaSize 400, Arial, empty text, no mirror.
 */
package com.draletro.elements;

import android.graphics.Color;

import com.braveno.R;

import java.io.Serializable;

public class StickerTextData implements Serializable {
    public int textColor=Color.RED;
    public int fuenteSize= 100;
    public int burbujaSelected =R.drawable.burbuja1;
    public String texto="";
    public int burbujaSize=400;
    public String typeface="Arial";

    public boolean mirror =false;
}
