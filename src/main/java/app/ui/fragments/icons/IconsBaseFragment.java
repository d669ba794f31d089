/*
 * Loads a downloadable icon list into the shared image gallery. Subclasses only override iconsUrl
 * and iconResId in instance initializers, which run after these field defaults and before
 * onCreateView, so the subclass URL is the one loaded; the defaults match MustacheIconsFragment.
 */
package app.ui.fragments.icons;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braveno.R;

import app.ui.fragments.ImageGalleryFragment;

public class IconsBaseFragment extends ImageGalleryFragment //Iconos
{
    public String iconsUrl = "https://cdn.example/imgs/iconsbigote.json";
    public int iconResId = R.drawable.iconbigote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_fondos, container, false);
        // Starts the load as soon as the view is inflated, tagging it "images" rather than the
        // background screens' "fondos".
        loadImages(root, iconsUrl, "images");
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
