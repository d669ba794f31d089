package app.ui.fragments.icons;

import com.braveno.R;

public class MaskIconsFragment extends IconsBaseFragment //este fragmento muestra los iconos de las caretas
{
    {
        // Runs after the base field initializers, so these values replace both defaults.
        iconResId = R.drawable.iconcaretas;
        iconsUrl = "https://cdn.example/imgs/iconscaretas.json";
    }
}
