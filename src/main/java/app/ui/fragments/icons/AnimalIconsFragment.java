package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Animal icons
public class AnimalIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconanimals;
        iconsUrl = "https://cdn.example/imgs/iconsanimals.json";
    }
}
