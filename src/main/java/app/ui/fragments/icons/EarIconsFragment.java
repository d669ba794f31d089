package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Ear icons
public class EarIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconsorejas;
        iconsUrl = "https://cdn.example/imgs/iconsorejas.json";
    }
}
