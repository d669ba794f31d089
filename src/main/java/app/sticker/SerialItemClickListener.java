/*
 * Handles a tapped SerialItem according to the host BaseActivity's isLoading flag. While the flag
 * is set, the item's file path is loaded as an image file. Otherwise a download request is made
 * with the item's fields and its objeto string parsed as JSON.
 */
package app.sticker;

import android.net.Uri;
import android.view.View;

import base.BaseActivity;

import com.pestanyes.SerialItem;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SerialItemClickListener implements View.OnClickListener {
    public final SerialItemAdapter adapter;
    public final SerialItem item;

    public SerialItemClickListener(final SerialItemAdapter theAdapter, final SerialItem item) {
        adapter = theAdapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        if (((BaseActivity) adapter.context).isLoading) {
            ((BaseActivity) adapter.context).loadImageFile(adapter.context, new File(item.uriPath), true);
        } else {
            try {
                ((BaseActivity) adapter.context).onDownloadRequested(null, adapter.context, Uri.parse(item.uriPath), -1, item.reconocimiento, new JSONObject(item.objeto), item.tab, item.tipoFondo, true);
            } catch (JSONException e) {
                // Malformed objeto JSON is only logged, so the tap does nothing.
                e.printStackTrace();
            }
        }
    }
}
