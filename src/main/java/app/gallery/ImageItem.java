package app.gallery;

import android.graphics.Bitmap;

import com.draletro.elements.PaintView;

/**
 * A row of the layer list: its label, a thumbnail and the layer it selects.
 */
public class ImageItem {
    public final String label;
    public final Bitmap thumbnail;
    public final PaintView layer;

    public ImageItem(String label, Bitmap thumbnail, PaintView layer) {
        this.label = label;
        this.thumbnail = thumbnail;
        this.layer = layer;
    }
}
