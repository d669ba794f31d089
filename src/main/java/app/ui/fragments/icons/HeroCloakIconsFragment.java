package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Hero Cloak icons
public class HeroCloakIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconhero_cloak;
        iconsUrl = "https://cdn.example/imgs/iconshero_cloak.json";
    }

}
