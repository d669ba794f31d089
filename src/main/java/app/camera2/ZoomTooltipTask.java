/*
 * Runnable posted from ActivityHolder on first run when zoom is enabled. It shows a tooltip
 * anchored on the zoom button and keeps it as the activity's leftOverlay.
 */
package app.camera2;

import app.tooltip.Tooltip;
import com.braveno.CameraActivity;
import com.braveno.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ZoomTooltipTask implements Runnable {
    public final ActivityHolder holder;

    public ZoomTooltipTask(ActivityHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Same guard as the save tooltip: if no load has started or the activity is finishing,
        // nothing is shown.
        if (holder.activityRef == null || holder.activityRef.get().isFinishing()) {
            return;
        }

        CameraActivity cameraActivity = holder.handler.activity;
        cameraActivity.leftOverlay = new Tooltip(
                cameraActivity,
                1,
                cameraActivity.getResources().getString(R.string.tooltip_zoom)
        );
        cameraActivity.leftOverlay.show(
                (FloatingActionButton) cameraActivity.findViewById(R.id.zoom),
                2,
                false
        );
    }
}
