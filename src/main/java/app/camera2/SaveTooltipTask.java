/*
 * Runnable posted from ActivityHolder on first run that shows a tooltip beside the save button and
 * stores it as the activity's rightOverlay.
 */
package app.camera2;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.tooltip.Tooltip;
import com.braveno.R;

public class SaveTooltipTask implements Runnable {
    public final ActivityHolder holder;

    public SaveTooltipTask(ActivityHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        AppCompatImageView btnSave = holder.handler.activity.findViewById(R.id.buttonSave);
        // Skips when the background load never started or the activity is finishing, so no tooltip
        // is attached to a closing window.
        if (holder.activityRef == null || holder.activityRef.get().isFinishing()) {
            return;
        }

        holder.handler.activity.rightOverlay = new Tooltip(
                R.drawable.arrastremano,
                holder.handler.activity,
                5,
                holder.handler.activity.getResources().getString(R.string.tooltip_editor_info_escena_360)
        );
        holder.handler.activity.rightOverlay.show(btnSave, 3, false);
        holder.handler.activity.rightOverlay.arrowView.setVisibility(View.GONE);
    }
}
