/*
 * An ImageView whose constructor only passes the context on, and whose setPaintScreen keeps
 * nothing.
 */
package com.draletro.elements;

import android.content.Context;
import android.widget.ImageView;

import com.draletro.PaintScreen;

public class BrochaView extends ImageView {

    public BrochaView(Context context) {
        super(context);

    }

    public void setPaintScreen(PaintScreen paintScreen) {

    }


}
