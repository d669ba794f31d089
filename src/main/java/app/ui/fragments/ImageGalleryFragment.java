package app.ui.fragments;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;
import app.sticker.StringListAdapter;

import com.braveno.R;

import f.l.b.a.e.l.t.a_2;
import app.iterable.e_2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import k.a0;
import k.d0;
import k.e0;
import k.f_2;
import k.g_2;
import k.h0.c_2;
import k.z;
import l.i_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for gallery pages. The three lists run in parallel, with one image per index.
 */
public class ImageGalleryFragment extends BaseFragment {

    public ArrayList<String> imageUrls = new ArrayList<>();
    public ArrayList<String> thumbUrls = new ArrayList<>();
    public ArrayList<String> recognitionUrls = new ArrayList<>();

    public ImageGalleryFragment() {
    }

    /**
     * Rebuilds the lists from the JSON and then always resets the RecyclerView. Null JSON gives an
     * empty gallery. If the JSON is malformed, entries read before the error stay. Each entry
     * reads all three keys before adding to any list, so the lists stay the same length.
     */
    public static void applyImageJson(ImageGalleryFragment fragment, String json, final View view, final String category) {
        fragment.imageUrls.clear();
        fragment.thumbUrls.clear();
        fragment.recognitionUrls.clear();
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray galleryImage = jsonObject.getJSONArray("imagenes");
                int length = galleryImage.length();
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
                e.printStackTrace();
            }
        }
        fragment.setupRecyclerView(view, category);
    }

    public void setupRecyclerView(View view, String category) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // The adapter gets this fragment's own lists, which are cleared and refilled on each
        // apply.
        RecyclerView.Adapter adapter = new StringListAdapter(v(), imageUrls, thumbUrls, recognitionUrls, category);
        recyclerView.setAdapter(adapter);
    }

    public void loadImages(final View view, final String url, final String category) {
        withActivity(new ActivityCallback() {
            @Override
            public void onActivity(FragmentActivity activity) {
                String json = a_2.a("jsons", url, activity);

                // The network request runs only when the lookup above returns null. Otherwise the
                // page is filled at once.
                if (json == null) {
                    z client = new z(new z.a_2());
                    a0.a_2 requestBuilder = new a0.a_2();
                    requestBuilder.b(url);
                    a0 request = requestBuilder.a();
                    f_2 imageFileCall = new k.h0.g.e_2(client, request, false);
                    imageFileCall.a(new g_2() {
                        // Response received
                        @Override
                        public void a(f_2 call, d0 response) throws IOException {
                            try {

                                e0 inStr = response.i_3;
                                i_2 inputSource = inStr.k();

                                final String json;
                                try {
                                    json = inputSource.a(c_2.a(inputSource, inStr.h()));
                                } catch (Throwable t) {
                                    // Close the source before passing the read error on
                                    e_2.a(inputSource, t);
                                    throw t;
                                }
                                e_2.a(inputSource, (Throwable) null);

                                // Views must be changed on the UI thread, so the list update is
                                // posted there.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            applyImageJson(ImageGalleryFragment.this, json, view, category);

                                            // This runs after the page update, so it is skipped if
                                            // that update throws. Empty text is never passed on.
                                            if (json != null && json.length() > 0) {
                                                a_2.a("jsons", url, json, activity);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        // Request failed; nothing is shown
                        @Override
                        public void a(f_2 call, IOException e) {

                        }
                    });
                } else {
                    applyImageJson(ImageGalleryFragment.this, json, view, category);
                }
            }
        });
    }

    public interface OnFragmentInteractionListener {
    }
}
