package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Car icons
public class CarIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconcar;
        iconsUrl = "https://cdn.example/imgs/iconscars.json";
    }
}
