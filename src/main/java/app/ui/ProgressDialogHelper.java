package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braveno.R;

/**
 * Muestra un diálogo con barra de progreso y mensaje de texto
 */
public class ProgressDialogHelper {

    public Dialog dialog;
    public ProgressBar progressBar;
    public TextView messageText;
    public TextView cancelButton;
    public ImageView spinnerImage;
    public TextView percentText;
    /**
     * One shared instance. Each create replaces its dialog and all view fields.
     */
    public static ProgressDialogHelper instance = null;

    static public ProgressDialogHelper getInstance(){
        if(instance == null){
            instance = new ProgressDialogHelper();
        }
        return instance;
    }

    /**
     * Always builds a new dialog with the progress layout and shows it.
     */
    public void show(Context ctx){
        create(ctx, true);
    }

    /**
     * Reshows the last created dialog. Does nothing if create never ran.
     */
    public void showExisting(){
        if(dialog != null) {
            dialog.show();
        }
    }

    /**
     * progress_bar, progress_text and ptg_progress are used without null checks, so both layouts
     * must contain them. Back press and outside touch cannot close the dialog; only dismiss does.
     * A dialog from an earlier create is dismissed before it is replaced; one whose screen is
     * already gone can't be, and is only dropped.
     */
    public void create(Context ctx, boolean withProgress){
        try {
            dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        dialog = new Dialog(ctx, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(withProgress)
            dialog.setContentView(R.layout.custom_progress_dialog);
        else
            dialog.setContentView(R.layout.custom_withoutprogress_dialog);
        progressBar = dialog.findViewById(R.id.progress_bar);
        messageText = dialog.findViewById(R.id.progress_text);
        spinnerImage = dialog.findViewById(R.id.image_progress_bar);
        cancelButton = dialog.findViewById(R.id.cancel_button);
        messageText.setVisibility(View.VISIBLE);

        percentText = dialog.findViewById(R.id.ptg_progress);

        if(withProgress) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
        }
        else {
            progressBar.setVisibility(View.INVISIBLE);
            percentText.setVisibility(View.INVISIBLE);
        }


        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    public void dismiss(){
        if(dialog != null)
            dialog.dismiss();
    }

    /**
     * Expects 0 to 100 to match setMax(100); 42 shows "42 / 100". create must have run first.
     */
    public void setProgress(int progress){
        progressBar.setProgress(progress);
        percentText.setText(progress + " / 100");
    }

    public void setMessage(String msg){
        // Concatenating with "" turns a null message into the text "null".
        messageText.setText("" + msg);
    }
}
