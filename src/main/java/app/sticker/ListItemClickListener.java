/*
 * Forwards a tap on a StringListAdapter row to the hosting BaseActivity as a download request.
 */
package app.sticker;

import android.net.Uri;
import android.view.View;

import base.BaseActivity;

public class ListItemClickListener implements View.OnClickListener {
    public final StringListAdapter adapter;
    public final String itemName;
    public final int position;
    public final StringListAdapter.StringImageHolder holder;

    public ListItemClickListener(final StringListAdapter theAdapter, final String name, final int itemNumber, final StringListAdapter.StringImageHolder imageHolder) {
        adapter = theAdapter;
        itemName = name;
        position = itemNumber;
        holder = imageHolder;
    }

    /**
     * Passes the item name, the Uri parsed from names at this index, the preview at the same
     * index, the adapter's category and the holder's layoutType; names and previews must be at
     * least as long as the row count.
     */
    @Override
    public void onClick(View view) {
        ((BaseActivity) adapter.context).onDownloadRequested(itemName, adapter.context, Uri.parse(adapter.names.get(position)), position, adapter.previews.get(position), null, adapter.category, holder.layoutType, false);
    }
}
