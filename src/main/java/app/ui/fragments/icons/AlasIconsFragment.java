package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Alas icons
public class AlasIconsFragment extends IconsBaseFragment {

    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconalas;
        iconsUrl = "https://cdn.example/imgs/iconsalasobles.json";
    }
}
