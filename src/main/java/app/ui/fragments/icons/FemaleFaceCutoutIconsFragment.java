package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Female Face Cutout icons
public class FemaleFaceCutoutIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconquitacarawoman;
        iconsUrl = "https://cdn.example/imgs/iconsquitacarawoman.json";
    }
}
