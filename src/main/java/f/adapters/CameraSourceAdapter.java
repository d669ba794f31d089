/*
 * Shows the full labels in the open dropdown through ArrayAdapter's own getDropDownView, while
 * getView swaps in the short label at the same position for the closed spinner. Both lists must
 * have the same order and at least as many short labels as labels, or get throws.
 */
package f.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** Spinner adapter: the long label in the open list, the short one in the closed spinner. */
public class CameraSourceAdapter extends ArrayAdapter<String> {
    public final List<String> shortLabels;

    public CameraSourceAdapter(Context context, List<String> labels, List<String> shortLabels) {
        super(context, android.R.layout.simple_spinner_item, labels);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.shortLabels = shortLabels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The superclass view is reused as is, and only its text is changed.
        view.setText(shortLabels.get(position));
        return view;
    }
}
