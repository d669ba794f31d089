package base;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Runs a callback with the host activity, holding it until the fragment is attached if needed.
 */
public abstract class BaseFragment extends Fragment {

    // Callback guardado hasta que el fragmento tenga actividad
    public ActivityCallback pendingCallback;

    public void withActivity(ActivityCallback callback) {
        // Before attach there is no activity, so only the latest callback is stored and a second
        // call replaces it.
        if (getActivity() == null) {
            pendingCallback = callback;
        } else {
            callback.onActivity(getActivity());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (pendingCallback != null) {
            ActivityCallback callback = pendingCallback;
            // Cleared so the callback is delivered once.
            pendingCallback = null;
            callback.onActivity(getActivity());
        }
    }

    public interface ActivityCallback {
        void onActivity(FragmentActivity activity);
    }
}
