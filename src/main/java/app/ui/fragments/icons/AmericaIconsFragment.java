package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing America icons
public class AmericaIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconamerica;
        iconsUrl = "https://cdn.example/imgs/iconsamerica.json";
    }
}
