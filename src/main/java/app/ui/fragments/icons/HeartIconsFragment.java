/*
 * Icon gallery; its initializer replaces only the list URL and drawable.
 */
package app.ui.fragments.icons;

import com.braveno.R;

public class HeartIconsFragment extends IconsBaseFragment
{
    {
        iconResId = R.drawable.iconcorazones;
        iconsUrl = "https://cdn.example/imgs/iconscorazones.json";
    }
}
