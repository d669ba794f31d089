/*
 * Icon gallery that only swaps in its own list URL and drawable.
 */
package app.ui.fragments.icons;

import com.braveno.R;

public class HatIconsFragment extends IconsBaseFragment {
    {
        iconResId = R.drawable.iconhat;
        iconsUrl = "https://cdn.example/imgs/iconshat.json";
    }
}
