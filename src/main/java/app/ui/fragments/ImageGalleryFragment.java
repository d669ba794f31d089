/*
 * Loads a JSON gallery description, either from a local cache or over HTTP, and shows its images
 * in a recycler view through StringListAdapter. loadImages picks the source, and both paths end in
 * applyImageJson. That method rebuilds the three parallel URL lists held on the fragment, then
 * calls setupRecyclerView to attach a new adapter over them. Subclasses supply the view, the
 * address and the category. A freshly fetched reply is written to the cache only when it holds a
 * gallery.
 */
package app.ui.fragments;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;
import app.sticker.StringListAdapter;

import com.braveno.R;

import helpers.AppHelpers;
import app.net.ContentHost;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageGalleryFragment extends BaseFragment {

    /**
     * The three lists share indexes: entry i of each describes the same image.
     */
    public ArrayList<String> imageUrls = new ArrayList<>();
    public ArrayList<String> thumbUrls = new ArrayList<>();
    public ArrayList<String> recognitionUrls = new ArrayList<>();

    public ImageGalleryFragment() {
    }

    public static void applyImageJson(ImageGalleryFragment fragment, String json, final View view, final String category) {
        // Cleared first so a reload replaces the lists instead of appending to them, also when
        // json is null.
        fragment.imageUrls.clear();
        fragment.thumbUrls.clear();
        fragment.recognitionUrls.clear();
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray galleryImage = jsonObject.getJSONArray("imagenes");
                int length = galleryImage.length();
                // The three adds run only after all three reads of an entry succeed, so the lists
                // stay the same length when a bad entry stops the loop. For example, if entry 2 of
                // 4 lacks urlpeque, entries 0 and 1 are kept and the rest are dropped.
                for (int i = 0; i < length; i++) {
                    JSONObject image = galleryImage.getJSONObject(i);
                    String imageUrl = image.getString("url");
                    String thumbUrl = image.getString("urlpeque");
                    String recognitionUrl = image.getString("reconocimiento");
                    fragment.thumbUrls.add(thumbUrl);
                    fragment.imageUrls.add(imageUrl);
                    fragment.recognitionUrls.add(recognitionUrl);
                }
            } catch (
                    JSONException e) {
                // Parse errors are only logged; the view is still set up with whatever was read.
                e.printStackTrace();
            }
        }
        // Runs for null or broken JSON too, which gives an empty or partial gallery in place of
        // the previous adapter.
        fragment.setupRecyclerView(view, category);
    }

    public void setupRecyclerView(View view, String category) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // A new adapter is built on every call from the fragment's current lists and the category
        // string.
        RecyclerView.Adapter adapter = new StringListAdapter(getContext(), imageUrls, thumbUrls, recognitionUrls, category);
        recyclerView.setAdapter(adapter);
    }

    public void loadImages(final View view, final String url, final String category) {
        withActivity(new ActivityCallback() {
            @Override
            public void onActivity(FragmentActivity activity) {
                // When this returns a cached copy, the network is skipped entirely.
                String json = AppHelpers.readCachedJson("jsons", url, activity);

                if (json == null) {
                    OkHttpClient client = new OkHttpClient();
                    // The request address comes from ContentHost.url(url), while the raw url
                    // remains the key for both the cache read above and the cache write below.
                    Request request = new Request.Builder().url(ContentHost.url(url)).build();
                    Call imageFileCall = client.newCall(request);
                    // OkHttp runs enqueued calls and their callbacks on its own worker threads, so
                    // views must not be touched directly in the callback.
                    imageFileCall.enqueue(new Callback() {
                        // Response received
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String json;
                            // The body is closed once read, also when the read fails
                            try (ResponseBody inStr = response.body()) {
                                json = inStr.string();
                            }

                            // The lists, the view lookup and the adapter swap must all happen on
                            // the main thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        applyImageJson(ImageGalleryFragment.this, json, view, category);

                                        // This runs after the page update, so it is skipped if
                                        // that update throws. Only a successful reply holding a
                                        // gallery is kept; a body that is not JSON throws here.
                                        if (response.isSuccessful() && json != null && json.length() > 0
                                                && new JSONObject(json).has("imagenes")) {
                                            AppHelpers.cacheJson("jsons", url, json, activity);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        // Request failed; nothing is shown
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }
                    });
                } else {
                    // Cached JSON is applied directly; there is no HTTP status to check.
                    applyImageJson(ImageGalleryFragment.this, json, view, category);
                }
            }
        });
    }

    /**
     * The subclasses require their host to implement this interface; it declares no methods.
     */
    public interface OnFragmentInteractionListener {
    }
}
