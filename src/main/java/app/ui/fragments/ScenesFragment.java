/*
 * Fetches the scenes gallery from a fixed remote JSON file through the parent's loadImages and
 * shows it in the scenes layout under the category "escenas". The view is returned straight away.
 * The recycler view is filled once the cached or downloaded JSON has been applied.
 */
package app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braveno.R;

public class ScenesFragment extends ImageGalleryFragment {

    public ScenesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_escenas, container, false);

        // The same string becomes the cache key and, through ContentHost.url, the request address.
        final String imagesUrl = "https://res.cloudinary.com/CLOUD_NAME/raw/upload/v1/arround/imagenes.json";

        // The category string is passed on to StringListAdapter.
        loadImages(view, imagesUrl, "escenas");

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching throws.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
