package app.ui.fragments.icons;

import com.braveno.R;

// This is a fragment showing Transport icons
public class TransportIconsFragment extends IconsBaseFragment {
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconstransport;
        iconsUrl = "https://cdn.example/imgs/iconstransport.json";
    }
}
