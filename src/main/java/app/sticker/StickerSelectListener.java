/*
 * Toggles the selection of a sticker row on each tap, keeping the state in the view's tag. A
 * selected sticker is recorded in the static StickerActivity.stickerNames under its Uri string,
 * and the row's parent LinearLayout turns red. Deselecting removes the entry and clears the
 * background.
 */
package app.sticker;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.braveno.StickerActivity;

public class StickerSelectListener implements View.OnClickListener {
    public final StickerAdapter adapter;
    public final int position;

    public StickerSelectListener(final StickerAdapter theAdapter, final int itemNumber) {
        adapter = theAdapter;
        position = itemNumber;
    }

    @Override
    public void onClick(View view) {
        // A view with no tag counts as unselected, so its first tap selects it.
        if(view.getTag() == null){
            view.setTag("SELECTED");
        } else {
            if(view.getTag().equals("SELECTED")) {
                view.setTag("UNSELECTED");
            } else {
                view.setTag("SELECTED");
            }
        }
        if(view.getTag().equals("SELECTED")) {
            StickerActivity.stickerNames.put(adapter.uris.get(position).toString(),adapter.uris.get(position).toString());
            ((LinearLayout) view.getParent()).setBackgroundColor(Color.RED);
        }
        else{
            StickerActivity.stickerNames.remove(adapter.uris.get(position).toString());
            ((LinearLayout) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
        }
        ((LinearLayout) view.getParent()).invalidate();
    }
}
