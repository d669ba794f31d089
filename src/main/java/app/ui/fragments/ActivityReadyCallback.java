/*
 * Hides the soft keyboard once the search fragment's activity is available, through the fragment
 * held by the click listener; a null activity does nothing.
 */
package app.ui.fragments;

import androidx.fragment.app.FragmentActivity;

import base.BaseFragment;

class ActivityReadyCallback implements BaseFragment.ActivityCallback {
    private final SearchClickListener listener;

    ActivityReadyCallback(SearchClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivity(FragmentActivity activity) {
        if (activity != null) {

            listener.fragment.hideKeyboard(activity);
        }
    }
}
