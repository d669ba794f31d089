package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Mustache icons
public class MustacheIconsFragment extends IconsBaseFragment {
    {
        // These are the same values as the base defaults, set again explicitly.
        iconResId = R.drawable.iconbigote;
        iconsUrl = "https://cdn.example/imgs/iconsbigote.json";
    }
}
