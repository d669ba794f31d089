package util.Spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that also notifies its OnItemSelectedListener when the already selected position is
 * selected again.
 */
public class SpinnerAllowReselection extends Spinner {
    public SpinnerAllowReselection(Context context) {
        super(context);
    }
    public SpinnerAllowReselection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SpinnerAllowReselection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void setSelection(int position, boolean animate) {
        // Compared before super.setSelection() changes the selected position.
        boolean samePosition = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (samePosition && getOnItemSelectedListener() != null) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
    @Override
    public void setSelection(int position) {
        // Compared before super.setSelection() changes the selected position.
        boolean samePosition = position == getSelectedItemPosition();
        super.setSelection(position);
        if (samePosition && getOnItemSelectedListener() != null) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

}
