/*
 * Reacts to a spinner pick by hiding the basic filter scroll and selecting the picked item's layer
 * on the screen.
 */
package com.draletro;

import android.view.View;
import android.widget.AdapterView;

import com.braveno.R;
import com.draletro.elements.PaintingView;

import app.gallery.ImageItem;

public class SpinnerItemListener implements android.widget.AdapterView.OnItemSelectedListener {

    public final SpinnerSetupRunnable setupRunnable;

    public SpinnerItemListener(SpinnerSetupRunnable setupRunnable) {
        this.setupRunnable = setupRunnable;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        setupRunnable.layoutListener.screen.findViewById(R.id.scrollsFilterBasic).setVisibility(View.GONE);
        // Position indexes screen.imageItems, the same list SpinnerSetupRunnable gives the
        // adapter, so spinner rows and items line up.
        ImageItem img = setupRunnable.layoutListener.screen.imageItems.get(position);

        // img.layer must be a PaintingView or the cast throws.
        setupRunnable.layoutListener.screen.selectLayer((PaintingView) img.layer);
    }

    /**
     * Clearing the selection changes nothing.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
