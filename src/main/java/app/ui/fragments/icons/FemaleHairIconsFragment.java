package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Female Hair icons
public class FemaleHairIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconhairwoman;
        iconsUrl = "https://cdn.example/imgs/iconshairwoman.json";
    }
}
