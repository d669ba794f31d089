/*
 * Opens the project at its captured row index when the row's view button is tapped, doing the same
 * as OpenProjectListener through ProjectAdapter.openProject.
 */
package app.sticker;

import android.view.View;

public class ViewProjectListener implements View.OnClickListener {
    public final ProjectAdapter adapter;
    public final int position;

    public ViewProjectListener(final ProjectAdapter theAdapter, final int itemNumber) {
        adapter = theAdapter;
        position = itemNumber;
    }

    @Override
    public void onClick(View view) {
        adapter.openProject(position);
    }
}
