/*
 * Handles the asynchronous Retrofit reply to an image search, reaching the progress, results and
 * no-results views and the fragment through the SearchRequestCallback that enqueued it. Any reply
 * or failure hides the spinner and shows the results view; a successful body then replaces the
 * fragment's URL lists with its hits and rebuilds the grid.
 */
package app.ui.fragments;

import android.view.View;

import gallery.pixabayapp.models.PixabayImage;
import gallery.pixabayapp.models.PixabayImageList;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PixabayResponseCallback implements Callback<PixabayImageList> {
    private final SearchRequestCallback request;

    PixabayResponseCallback(SearchRequestCallback request) {
        this.request = request;
    }

    @Override
    public void onResponse(Call<PixabayImageList> call, Response<PixabayImageList> response) {
        request.progressView.setVisibility(View.GONE);
        request.resultsView.setVisibility(View.VISIBLE);
        // An error reply carries no list, and nothing more is shown
        if (!response.isSuccessful() || response.body() == null) {
            return;
        }
        List<PixabayImage> imageList = response.body().getHits();
        // No hits shows the no-results label but still falls through, so the lists are cleared and
        // the grid is rebuilt empty.
        if (imageList.size() == 0) {
            request.noResultsView.setVisibility(View.VISIBLE);
        }

        request.listener.fragment.imageUrls.clear();
        request.listener.fragment.thumbUrls.clear();
        request.listener.fragment.recognitionUrls.clear();
        // Entry i of each list comes from the same hit, which keeps the three lists index-aligned.
        for (PixabayImage currentImage : imageList) {
            request.listener.fragment.thumbUrls.add(currentImage.getPreviewURL());
            request.listener.fragment.imageUrls.add(currentImage.getLargeImageURL());
            request.listener.fragment.recognitionUrls.add(currentImage.getPageURL());
        }
        request.listener.fragment.setupRecyclerView(request.listener.root, "fondos");
    }

    @Override
    public void onFailure(Call<PixabayImageList> call, Throwable t) {
        request.resultsView.setVisibility(View.VISIBLE);
        request.progressView.setVisibility(View.GONE);
    }
}
