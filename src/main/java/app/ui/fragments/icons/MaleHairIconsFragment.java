package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Male Hair icons
public class MaleHairIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconhairman;
        iconsUrl = "https://cdn.example/imgs/iconshairman.json";
    }
}
