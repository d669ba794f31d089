package gallery.media;

import android.content.DialogInterface;

import gallery.imagegallery.MainActivity;

import java.util.List;

/**
 * A {@link DialogInterface.OnClickListener} used for both buttons of
 * {@link MainActivity}'s alert dialog; it requests the permissions not
 * already granted on the device.
 */
public class PermissionRequestListener implements DialogInterface.OnClickListener {
    //--------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param activity {@link MainActivity} this is called from.
     * @param permissions List of permissions needed.
     */
    public PermissionRequestListener(MainActivity activity, List permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    /*
    * The OnClick event.
    */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button uses the same request, because which is ignored. The code 124 must equal
        // MainActivity's request code, or the result is dropped there. The list holds only
        // permissions not yet granted, and its elements must be Strings for the array copy to
        // succeed.
        activity.requestPermissions(
                (String[]) permissions.toArray(
                        new String[permissions.size()]),
                124);
    }

    //--------------------------------------------------------------------------
    //
    // Variables
    //
    //--------------------------------------------------------------------------

    public final MainActivity activity;
    public final List permissions;
}
