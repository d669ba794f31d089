package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing World Sites icons
public class WorldSitesIconsFragment extends IconsBaseFragment {

    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconsitiosdelmundo;
        iconsUrl = "https://cdn.example/imgs/iconssitiosdelmundo.json";
    }
}
