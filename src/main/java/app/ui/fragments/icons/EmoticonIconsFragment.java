package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Emoticon icons
public class EmoticonIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconemoticons;
        iconsUrl = "https://cdn.example/imgs/iconsemoticons.json";
    }
}
