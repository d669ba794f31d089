package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Glasses icons
public class GlassesIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconglasses;
        iconsUrl = "https://cdn.example/imgs/iconsglasses.json";
    }
}
