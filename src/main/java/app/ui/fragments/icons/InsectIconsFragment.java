package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Insect icons
public class InsectIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconsinsectos;
        iconsUrl = "https://cdn.example/imgs/iconsinsectos.json";
    }

}
