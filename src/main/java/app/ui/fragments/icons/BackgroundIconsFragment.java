package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Background icons
public class BackgroundIconsFragment extends IconsBaseFragment {

    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconfondos;
        iconsUrl = "https://cdn.example/imgs/iconsfondos.json";
    }
}
