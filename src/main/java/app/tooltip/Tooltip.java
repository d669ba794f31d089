/*
 * Builds and shows a popup tooltip that holds a line of text beside an anchor view, with an arrow,
 * and that takes no input. The constructors delegate to setup, which picks one of five layouts by
 * the position code, inflates it and fills in the text. showAt then configures the PopupWindow,
 * measures the inflated content and works out coordinates from the anchor's on-screen rectangle
 * for that same position. setup must run before showAt, because showAt uses rootView and
 * arrowView. When asked, showAt queues message 100 on dismissHandler so the popup closes after
 * four seconds.
 */
package app.tooltip;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import base.BaseActivity;

import com.braveno.R;

import helpers.AppHelpers;

public class Tooltip {

    public PopupWindow popupWindow;
    public LayoutInflater inflater;
    public View rootView;
    public BaseActivity activity;
    public TextView textView;
    /**
     * Position code (1 left, 2 right, 3 top, 4 bottom, 5 center); setup overwrites it, and showAt
     * reads it to choose the placement formula.
     */
    public int position = 4; // bottom
    public ImageView arrowView;
    /**
     * Handler built with the no-argument constructor, so it runs on the creating thread's looper;
     * it dismisses only on message 100 and only while the popup is still showing, so a timeout
     * that fires after a manual dismiss does nothing.
     */
    public Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100 && popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };

    public Tooltip(BaseActivity activity, int position, String txt) {
        // A drawable of -1 means no compound drawable is attached.
        setup(-1, activity, position, txt);
    }

    public void setup(int drawable, BaseActivity activity, int position, String txt) {
        this.activity = activity;
        this.position = position;
        int layoutId = 0;

        popupWindow = new PopupWindow(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 1 = left, 2 = right, 3 = top, 4 = bottom, 5 = center
        if (position == 4) {
            layoutId = R.layout.tooltip_bottom_layout;
        } else if (position == 3) {
            layoutId = R.layout.tooltip_top_layout;
        } else if (position == 5) {
            layoutId = R.layout.tooltip_center_layout;
        } else if (position == 1) {
            layoutId = R.layout.tooltip_left_layout;
        } else if (position == 2) {
            layoutId = R.layout.tooltip_right_layout;
        }

        // A position outside 1 to 5 leaves layoutId at 0 when it reaches inflate.
        rootView = inflater.inflate(layoutId, null);

        // The trailing drawable is applied only to the center layout; for every other position the
        // drawable argument is ignored.
        if (drawable != -1 && position == 5) {
            TextView text = rootView.findViewById(R.id.tooltip_text);
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        }

        // textView is used without a null check, so each of the five layouts must contain
        // tooltip_text; arrowView is touched only by arrowStyle 2 in showAt.
        textView = rootView.findViewById(R.id.tooltip_text);
        arrowView = rootView.findViewById(R.id.tooltip_nav_up);
        textView.setText(txt);
    }

    public Tooltip(int drawable, BaseActivity activity, int position, String txt) {
        setup(drawable, activity, position, txt);
    }

    /**
     * Shows with no extra offset, so px of 0 keeps the computed placement; arrowStyle and the
     * timeout flag pass straight through.
     */
    public void show(View anchor, int arrowStyle, boolean dismissOnTimeout) {
        showAt(anchor, arrowStyle, 0, 0, dismissOnTimeout);
    }

    /**
     * arrowStyle 2 resizes the arrow to 25dp, pinned right with a 10px margin. A px of -1 switches
     * to a horizontally centered placement instead of the computed coordinates.
     */
    public void showAt(View anchor, int arrowStyle, int px, int py, boolean dismissOnTimeout) {
        int nSizeInDp = 25;
        if (arrowStyle == 2) {
            // Converts 25dp to pixels with the activity's display metrics; at a density of 2.0
            // this gives 50px for both sides of the arrow.
            int sizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nSizeInDp, this.activity.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeInPixels, sizeInPixels);
            params.gravity = Gravity.RIGHT;
            params.setMargins(0, 0, 10, 0);
            arrowView.setLayoutParams(params);
        }
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // The popup takes neither touch nor focus, so input keeps reaching the screen beneath it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(this.rootView);
        int[] location = new int[2];
        // Anchor bounds in screen coordinates; every placement below is derived from this
        // rectangle.
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        int popupWidth;
        // The content is measured before it is shown so that its width can be used to centre it;
        // the measured height is not used.
        this.rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWidth = this.rootView.getMeasuredWidth();
        int finalx = 0, finaly = 0;
        if (this.position == 3) {
            // Top: popupWidth - popupWidth / 2 is the larger half for odd widths. A width of 201
            // gives 101, so with an anchor centerX of 300 the popup starts at x 199.
            finalx = anchorRect.centerX() - (popupWidth - popupWidth / 2);
            // y is one anchor height above the anchor's top, not the popup's own height above it.
            finaly = anchorRect.top - anchorRect.height();
        } else if (this.position == 4) {
            finalx = anchorRect.centerX() - (popupWidth - popupWidth / 2);
            // Bottom: y sits at the anchor's vertical middle plus 10px; an anchor with top 100 and
            // height 40 gives 140 - 20 + 10 = 130.
            finaly = anchorRect.bottom - (anchorRect.height() / 2) + 10;
        } else if (this.position == 2) {
            // Right: the popup overlaps the anchor's right edge by 10dp, and its top is 10dp above
            // the anchor's vertical middle.
            finalx = anchorRect.left + anchorRect.width() - (int) (AppHelpers.dpToPx(10f));
            finaly = anchorRect.top + (anchorRect.height() / 2) - (int) (AppHelpers.dpToPx(10f));
        } else if (this.position == 1) {
            // Left: the popup's right edge ends 10dp inside the anchor's left edge, with the same
            // vertical rule as right.
            finalx = anchorRect.left - popupWidth + (int) (AppHelpers.dpToPx(10f));
            finaly = anchorRect.top + (anchorRect.height() / 2) - (int) (AppHelpers.dpToPx(10f));
        } else if (this.position == 5) {
            // Center uses exactly the same coordinates as top.
            finalx = anchorRect.centerX() - (popupWidth - popupWidth / 2);
            finaly = anchorRect.top - anchorRect.height();
        }
        // The px and py offsets are added to the computed point. Showing is skipped while the
        // activity is finishing or while its hasPendingResult flag is set.
        if (px != -1) {
            if (this.activity != null && !this.activity.isFinishing()) {
                if (this.activity != null && !this.activity.hasPendingResult) {
                    popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, finalx + px, finaly + py);
                }
            }
        } else {
            // With px of -1, the popup is centred horizontally and its y is half the anchor height
            // minus 120dp; finalx, finaly and py are ignored, and hasPendingResult is not checked.
            if (this.activity != null && !this.activity.isFinishing()) {
                popupWindow.showAtLocation(anchor, Gravity.CENTER_HORIZONTAL, 0, (int) ((anchor.getHeight() / 2f) - AppHelpers.dpToPx(120f)));
            }
        }
        // Removing any queued message first restarts the four-second timer, so repeated shows keep
        // only the latest deadline.
        if (dismissOnTimeout) {
            this.dismissHandler.removeMessages(100);
            this.dismissHandler.sendEmptyMessageDelayed(100, 4000);
        }
    }
}
