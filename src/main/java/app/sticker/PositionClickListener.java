/*
 * Reports a tap on an IntegerImageAdapter row to the hosting BaseActivity through onStepUpdated,
 * passing the row's drawable id and its index.
 */
package app.sticker;

import android.view.View;

import base.BaseActivity;

public class PositionClickListener implements View.OnClickListener {
    public final IntegerImageAdapter adapter;
    public final int position;

    public PositionClickListener(final IntegerImageAdapter theAdapter, final int itemNumber) {
        adapter = theAdapter;
        position = itemNumber;
    }

    @Override
    public void onClick(View view) {
        ((BaseActivity)adapter.context).onStepUpdated(adapter.imageIds.get(position),position);
    }
}
