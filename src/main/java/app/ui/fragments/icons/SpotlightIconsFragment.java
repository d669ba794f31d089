package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Light icons
public class SpotlightIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconsfocos;
        iconsUrl = "https://cdn.example/imgs/iconsfocos.json";
    }
}
