/*
 * Lets the user choose how an image given by a Uri is processed, through a list dialog with icons
 * and a custom title. Rows 0 and 2 reveal the splash progress view if present and pass the Uri to
 * saveBitmapAsync with true or false respectively. The empty middle row acts as a separator that
 * reopens the same dialog when tapped. ready is cleared before the dialog opens, and the step and
 * download callbacks have empty bodies.
 */
package base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.NamedValue;

import com.braveno.R;

import org.json.JSONObject;

public class InitActivity extends BaseActivity {
    /**
     * Shows a three-row option dialog. When cancellable is false it cannot be cancelled, so the user
     * has to pick a row.
     */
    public void showChoiceDialog(final Activity activity, final Uri uri, final boolean cancellable){
        // Each NamedValue pairs a label with a drawable resource id used as the row icon. The
        // middle entry has an empty label and id 0, so it shows no icon.
        final NamedValue[] choices = new NamedValue[]{
                new NamedValue(getResources().getString(R.string.detect_people), R.drawable.ic_portrait_black_24dp),
                new NamedValue("", 0),//separador
                new NamedValue(getResources().getString(R.string.add_background), R.drawable.ic_photo_black_48dp)
        };

        ready=false;
        ArrayAdapter<NamedValue> adapter = new ArrayAdapter<NamedValue>(this,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                choices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //Use super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = v.findViewById(android.R.id.text1);

                //Put the image on the TextView
                tv.setCompoundDrawablesWithIntrinsicBounds(choices[position].value, 0, 0, 0);

                //Add a little padding between the icon and the text
                tv.setCompoundDrawablePadding((int)(getResources().getDisplayMetrics().density*5+ 0.5f));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                return v;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Only dialogs opened with cancellable true can be dismissed with back or an outside tap.
        if(!cancellable) {
            builder.setCancelable(false);
        }
        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // which is the tapped row position: 0 and 2 are the labeled entries and 1 is the
                // separator.
                if(which==0)
                {
                    dialog.dismiss();
                    // The progress view is looked up on the passed activity and is shown only when
                    // that layout contains it.
                    if(activity.findViewById(R.id.progreso_imagen_splash)!=null) {activity.findViewById(R.id.progreso_imagen_splash).setVisibility(View.VISIBLE);}
                    saveBitmapAsync(activity,uri,true);
                }
                if(which==1)
                {
                    dialog.dismiss();
                    // Reopening keeps the same cancellable setting, so a non-cancellable dialog
                    // still forces a real choice.
                    showChoiceDialog(activity,uri,cancellable);
                }
                if(which==2) {
                    if(activity.findViewById(R.id.progreso_imagen_splash)!=null) {activity.findViewById(R.id.progreso_imagen_splash).setVisibility(View.VISIBLE);}
                    dialog.dismiss();
                    saveBitmapAsync(activity, uri, false);
                }
            }
        });
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the builder installs it as the dialog's custom
        // title.
        View dialogView = inflater.inflate(R.layout.dialog_tile, null);
        TextView title_text = dialogView.findViewById(R.id.title);
        title_text.setText(getResources().getString(R.string.choose_option));
        builder.setCustomTitle(dialogView);
        AlertDialog alert = builder.create();
        // The list view exists once create has run, so the divider color and 3-pixel height are
        // applied before show.
        ListView l=alert.getListView();
        l.setDivider(new ColorDrawable(getResources().getColor(R.color.greenoscuro)));
        l.setDividerHeight(3);
        alert.show();
    }

    @Override
    public void onStepUpdated(Integer step, int status) {

    }

    @Override
    public void onDownloadRequested(String origen, Context ctx, Uri uri, int index, String title, JSONObject obj, String parametro, int numeropaso, boolean essaved) {

    }
}
