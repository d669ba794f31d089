package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Eye icons
public class EyeIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconeyes;
        iconsUrl = "https://cdn.example/imgs/iconseyes.json";
    }
}
