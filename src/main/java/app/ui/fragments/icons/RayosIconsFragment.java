package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Rayos icons
public class RayosIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconrayos;
        iconsUrl = "https://cdn.example/imgs/iconsrayos.json";
    }
}
