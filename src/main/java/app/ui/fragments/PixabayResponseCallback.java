package app.ui.fragments;

import android.view.View;

import gallery.pixabayapp.models.PixabayImage;
import gallery.pixabayapp.models.PixabayImageList;

import java.util.List;

import app.text.TextHelper;
import n.n_2;

class PixabayResponseCallback implements n.d_2<PixabayImageList> {
    private final SearchRequestCallback request;

    PixabayResponseCallback(SearchRequestCallback request) {
        this.request = request;
    }

    @Override
    public void a(n.b_2<PixabayImageList> call, n_2<PixabayImageList> response) {
        // Progress is hidden and results are shown on both success and failure, so the spinner
        // never stays up.
        request.progressView.setVisibility(View.GONE);
        request.resultsView.setVisibility(View.VISIBLE);
        List<PixabayImage> imageList = response.b.getHits();
        TextHelper.createStringBuilderStr("PixabayService ").append(imageList.size()).toString();
        // The empty message is only turned on here. SearchClickListener hides it again before each
        // new search.
        if (imageList.size() == 0) {
            request.noResultsView.setVisibility(View.VISIBLE);
        }

        // The three lists are cleared together and filled in the same loop, so index i in each
        // list refers to the same hit.
        request.listener.fragment.imageUrls.clear();
        request.listener.fragment.thumbUrls.clear();
        request.listener.fragment.recognitionUrls.clear();
        for (PixabayImage currentImage : imageList) {
            request.listener.fragment.thumbUrls.add(currentImage.getPreviewURL());
            request.listener.fragment.imageUrls.add(currentImage.getLargeImageURL());
            request.listener.fragment.recognitionUrls.add(currentImage.getPageURL());
        }
        request.listener.fragment.setupRecyclerView(request.listener.root, "fondos");
    }

    @Override
    public void a(n.b_2<PixabayImageList> call, Throwable t) {
        request.resultsView.setVisibility(View.VISIBLE);
        request.progressView.setVisibility(View.GONE);
    }
}
