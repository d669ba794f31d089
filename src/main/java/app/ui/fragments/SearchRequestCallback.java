/*
 * Builds and enqueues the Pixabay search once the fragment's activity is available, holding the
 * query and the three views so PixabayResponseCallback can update them. The listener gives access
 * to the fragment and its root view.
 */
package app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.braveno.R;

import app.text.TextHelper;
import base.BaseFragment;
import gallery.pixabayapp.api_services.PixabayService;
import gallery.pixabayapp.models.PixabayImageList;

import retrofit2.Call;

class SearchRequestCallback implements BaseFragment.ActivityCallback {

    final SearchClickListener listener;
    private final String query;
    final View progressView;
    final View resultsView;
    final TextView noResultsView;

    SearchRequestCallback(SearchClickListener listener, String query, View progressView, View resultsView, TextView noResultsView) {
        this.listener = listener;
        this.query = query;
        this.progressView = progressView;
        this.resultsView = resultsView;
        this.noResultsView = noResultsView;
    }

    @Override
    public void onActivity(FragmentActivity activity) {
        if (activity != null) {
            // The search language comes from the app's string resources, so it follows whichever
            // resource configuration is active.
            String locale = listener.fragment.getResources().getString(R.string.language);
            //Capturar locale por default
            Call<PixabayImageList> imageBrowser = PixabayService.createPixabayService(activity).getImageResults("YOUR_PIXABAY_API_KEY",
                    TextHelper.createStringBuilderStr("").append(query).toString(), 1, 30, true, locale, "all", "all");
            // enqueue returns at once; the reply arrives later in PixabayResponseCallback, which
            // restores the views.
            imageBrowser.enqueue(new PixabayResponseCallback(this));
        }
    }
}
