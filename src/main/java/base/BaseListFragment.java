package base;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;

/**
 * Delivers a callback to the host activity, holding it until the fragment is attached if needed.
 */
public abstract class BaseListFragment extends ListFragment {

    // Callback guardado hasta que el fragmento tenga actividad
    public PendingCallback pendingCallback;

    public void attachCallback(PendingCallback callback) {
        // Before attach there is no activity, so only the latest callback is stored and a second
        // call replaces it.
        if (getActivity() == null) {
            pendingCallback = callback;
        } else {
            callback.onAttached(getActivity());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (pendingCallback != null) {
            pendingCallback.onAttached(activity);
            // Cleared so the callback is delivered once, since the Context overload's super call
            // can also reach this overload.
            pendingCallback = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (pendingCallback != null) {
            pendingCallback.onAttached((Activity) context);
            pendingCallback = null;
        }
    }

    public interface PendingCallback {
        void onAttached(Activity activity);
    }
}
