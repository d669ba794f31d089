/*
 * Icon gallery that sets its own list URL and drawable, nothing else.
 */
package app.ui.fragments.icons;

import com.braveno.R;

public class PartyIconsFragment extends IconsBaseFragment //Icono de fiesta
{
    {
        iconResId = R.drawable.iconsparty;
        iconsUrl = "https://cdn.example/imgs/iconsparty.json";
    }
}
