package app.chooser;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * host.adapter must be set before layout, because getSpanSize dereferences it.
 */
@SuppressWarnings("ALL")
public class GalleryGridSpanLookup extends GridLayoutManager.SpanSizeLookup {

    public final FileChooserFragment host;

    public GalleryGridSpanLookup(FileChooserFragment host){
        this.host = host;
    }

    @Override
    public int getSpanSize(int pos) {

        // The view type is queried, but every item spans a single column.
        host.adapter.getItemViewType(pos);

        return 1;
    }
}
