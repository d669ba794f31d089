/*
 * Runs a background search when the search button is pressed: it first hides the keyboard, then
 * either restores the default gallery for a blank query or shows the spinner and hands the request
 * to SearchRequestCallback once the activity is ready. The callbacks read its fields to reach the
 * fragment and root view.
 */
package app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import com.braveno.R;

import app.text.TextHelper;

class SearchClickListener implements View.OnClickListener {
    final BackgroundSearchFragment fragment;
    final View root;
    final TextView searchText;

    SearchClickListener(BackgroundSearchFragment fragment, View root, TextView searchText) {
        this.fragment = fragment;
        this.root = root;
        this.searchText = searchText;
    }

    @Override
    public void onClick(View v) {
        BackgroundSearchFragment.runWhenActivityReady(fragment, new ActivityReadyCallback(this));
        final TextView noResultsView = root.findViewById(R.id.buscarFondosSinResultados);
        final View progressView = root.findViewById(R.id.buscarFondosProgreso);
        final View resultsView = root.findViewById(R.id.recycler_view);
        String query = TextHelper.createStringBuilderStr("").append(searchText.getText()).toString();
        // A blank or whitespace-only query, e.g. "   ", clears the three URL lists and reloads the
        // default background list instead of searching.
        if (query == null || query.trim().equals("")) {
            noResultsView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            fragment.imageUrls.clear();
            fragment.thumbUrls.clear();
            fragment.recognitionUrls.clear();
            fragment.loadImages(root, "https://cdn.example/imgs/imagesfondoss.json", "fondos");

            return;
        }
        // Results stay hidden until PixabayResponseCallback shows them again on reply or failure.
        progressView.setVisibility(View.VISIBLE);
        noResultsView.setVisibility(View.GONE);
        resultsView.setVisibility(View.GONE);
        fragment.withActivity(new SearchRequestCallback(this, query, progressView, resultsView, noResultsView));
    }
}
