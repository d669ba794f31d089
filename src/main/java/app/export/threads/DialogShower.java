/*
 * Wraps a ProgressDialog's show() call in a Runnable so another thread can hand it to a Handler or
 * executor.
 */
package app.export.threads;

import android.app.ProgressDialog;

public final class DialogShower implements Runnable
{
    public final ProgressDialog dialog;
    public DialogShower(ProgressDialog dialog)
    {
        this.dialog = dialog;
    }
    @Override
    public void run()
    {
        this.dialog.show();
    }
}
