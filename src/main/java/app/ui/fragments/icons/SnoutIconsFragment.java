/*
 * Icon gallery whose initializer sets only its list URL and drawable.
 */
package app.ui.fragments.icons;

import com.braveno.R;

public class SnoutIconsFragment extends IconsBaseFragment //Hocicos
{
    {
        iconResId = R.drawable.iconhocicos;
        iconsUrl = "https://cdn.example/imgs/iconshocicos.json";
    }
}
