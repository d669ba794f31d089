/*
 * Adapts a list of drawer entries to a list view. getView reuses a recycled row only when it is an
 * ItemsView, and binds the entry at that position to it.
 */
package app.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.adapter.ItemsView;

import java.util.ArrayList;

/**
 * Shows the drawer entries, one ItemsView each.
 */
public class DrawerMenuAdapter extends BaseAdapter {
    /**
     * The caller's own list, not a copy.
     */
    public final ArrayList<DrawerMenuItem> items;

    public DrawerMenuAdapter(ArrayList<DrawerMenuItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DrawerMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an entry's id changes when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemsView view = convertView instanceof ItemsView ? (ItemsView) convertView : new ItemsView(parent.getContext());
        view.setItem(getItem(position));
        return view;
    }
}
