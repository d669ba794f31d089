/*
 * Opens the project at its captured row index when the row's image is tapped, delegating to
 * ProjectAdapter.openProject.
 */
package app.sticker;

import android.view.View;

public class OpenProjectListener implements View.OnClickListener {
    public final ProjectAdapter adapter;
    public final int position;

    public OpenProjectListener(final ProjectAdapter theAdapter, final int itemNumber) {
        adapter = theAdapter;
        position = itemNumber;
    }

    @Override
    public void onClick(View view) {
        adapter.openProject(position);
    }
}
