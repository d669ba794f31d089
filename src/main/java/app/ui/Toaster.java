package app.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message on screen; duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
public class Toaster {
    public static void show(Context context, CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
