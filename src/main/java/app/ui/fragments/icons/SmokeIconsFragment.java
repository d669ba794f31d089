package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Smokes icons
public class SmokeIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconssmoke;
        iconsUrl = "https://cdn.example/imgs/iconssmoke.json";
    }
}
