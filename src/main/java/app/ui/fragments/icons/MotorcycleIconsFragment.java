package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Motorcycle icons
public class MotorcycleIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconsmotos;
        iconsUrl = "https://cdn.example/imgs/iconsmotos.json";
    }

}
