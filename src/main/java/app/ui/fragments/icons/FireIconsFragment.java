package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Fire icons
public class FireIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconfire;
        iconsUrl = "https://cdn.example/imgs/iconsfire.json";
    }
}
