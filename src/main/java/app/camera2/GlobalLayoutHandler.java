/*
 * One-shot layout listener that starts the background load once the preview container has been
 * laid out.
 */
package app.camera2;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.braveno.CameraActivity;

public class GlobalLayoutHandler implements ViewTreeObserver.OnGlobalLayoutListener {

    public final CameraActivity activity;

    public GlobalLayoutHandler(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver observer = activity.previewContainer.getViewTreeObserver();

        int sdkVersion = Build.VERSION.SDK_INT;
        // Unregistering first stops later layout passes from starting another ActivityHolder load.
        observer.removeOnGlobalLayoutListener(this);

        ActivityHolder holder = new ActivityHolder(this);
        // doInBackground reads only the first element.
        holder.execute(new CameraActivity[]{activity, null, null});
    }
}
