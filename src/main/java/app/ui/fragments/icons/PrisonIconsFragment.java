package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Prison icons
public class PrisonIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconsprison;
        iconsUrl = "https://cdn.example/imgs/iconsprison.json";
    }
}
