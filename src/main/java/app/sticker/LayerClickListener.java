/*
 * Forwards a tap on a layer row to the hosting BaseActivity's download request, identifying the
 * file by its Uri and by a label built from its base name.
 */
package app.sticker;

import android.net.Uri;
import android.view.View;

import base.BaseActivity;

public class LayerClickListener implements View.OnClickListener {
    public final LayerAdapter adapter;
    public final int position;

    public LayerClickListener(final LayerAdapter theAdapter, final int itemNumber) {
        adapter = theAdapter;
        position = itemNumber;
    }
    @Override
    public void onClick(View view) {
        String fileName = adapter.files.get(position).getName();
        // Strips the four-character extension, so "sky.png" gives the label "OWNLAYER::sky"; the
        // context must be a BaseActivity for the cast below.
        fileName = fileName.substring(0,fileName.length()-4);
        ((BaseActivity) adapter.context).onDownloadRequested(Uri.fromFile(adapter.files.get(position)).toString(), adapter.context, Uri.fromFile(adapter.files.get(position)), position, "OWNLAYER::" + fileName, null, "", -1, false);
    }
}
