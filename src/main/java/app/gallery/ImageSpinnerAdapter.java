/*
 * Binds layer entries to a spinner. getView and getDropDownView both go through bind, each with
 * its own layout; bind inflates a row when none is recycled, then sets the row's label and
 * thumbnail.
 */
package app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveno.R;

import java.util.List;

/**
 * The layer list: each row shows the layer's thumbnail and label, with its own row layouts for the
 * open list and for the closed spinner.
 */
public class ImageSpinnerAdapter extends ArrayAdapter<ImageItem> {
    public final int dropDownLayout;
    public final int closedLayout;
    public final int textId;

    public ImageSpinnerAdapter(Context context, int dropDownLayout, int closedLayout, int textId, List<ImageItem> items) {
        // ArrayAdapter gets the drop-down layout as its default, but both view methods replace its
        // binding.
        super(context, dropDownLayout, textId, items);
        this.dropDownLayout = dropDownLayout;
        this.closedLayout = closedLayout;
        this.textId = textId;
    }

    /**
     * Each layout must hold a TextView with textId and an ImageView with R.id.thumbnail, or bind
     * throws. A recycled row is reused as it is.
     */
    View bind(int position, View convertView, ViewGroup parent, int layout) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ImageItem item = getItem(position);
        ((TextView) row.findViewById(textId)).setText(item.label);
        ((ImageView) row.findViewById(R.id.thumbnail)).setImageBitmap(item.thumbnail);
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, closedLayout);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, dropDownLayout);
    }
}
