package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Male Face Cutout icons
public class MaleFaceCutoutIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconquitacaraman;
        iconsUrl = "https://cdn.example/imgs/iconsquitacaraman.json";
    }

}
