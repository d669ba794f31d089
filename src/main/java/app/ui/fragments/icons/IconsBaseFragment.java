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
    /**
     * These are the defaults. Subclass instance initializers run after these field initializers,
     * so subclass values replace them.
     */
    public String iconsUrl = "https://cdn.example/imgs/iconsbigote.json";
    public int iconResId = R.drawable.iconbigote;

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        if (this.g != null) {
            String mParam1 = this.g.getString("param1");
            String mParam2 = this.g.getString("param2");
        }
    }

    @Override
    public void i0() {
        F = true;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_fondos, container, false);
        // iconsUrl is read here, after construction, so the subclass value is already in place.
        loadImages(root, iconsUrl, "images");
        return root;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // The host must implement OnFragmentInteractionListener, or attaching throws a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
