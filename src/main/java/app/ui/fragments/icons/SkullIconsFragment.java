package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Skull icons
public class SkullIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconskulls;
        iconsUrl = "https://cdn.example/imgs/iconsskull.json";
    }
}
