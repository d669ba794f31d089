/*
 * Asks for confirmation before deleting one saved project shown in a ProjectAdapter row. A click
 * builds a dialog that previews the project's image file. Confirming deletes that image and the
 * .obj file with the same name in the app's projects folder, removes the entry from the adapter's
 * list and refreshes the list. Cancelling only closes the dialog.
 */
package app.sticker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.braveno.R;

import java.io.File;

public class DeleteProjectListener implements View.OnClickListener {
    public final ProjectAdapter adapter;
    /**
     * Row index captured when the row was bound; it indexes adapter.projects when a dialog button
     * is pressed.
     */
    public final int position;

    public DeleteProjectListener(final ProjectAdapter theAdapter, final int itemNumber) {
        adapter = theAdapter;
        position = itemNumber;
    }
    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context,R.style.MyDialogTheme);
        builder.setTitle(adapter.context.getString(R.string.tituloBorrarProyecto));

        builder.setNegativeButton(adapter.context.getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    File projectFile = adapter.projects.get(position);
                    String projectName = projectFile.getName();
                    // Drops the last four characters, the extension, to get the base name, e.g.
                    // "trip.png" becomes "trip", which also names the .obj file.
                    projectName = projectName.substring(0,projectName.length()-4);
                    projectFile.delete();
                    File filesDir = adapter.context.getFilesDir();
                    File projectsDir = new File(filesDir,"projects");
                    File objFile = new File(projectsDir,projectName + ".obj");
                    objFile.delete();
                    // Removing the entry and then rebinding every row keeps later rows' listeners
                    // in step, since each listener captured its index at bind time.
                    adapter.projects.remove(position);
                    adapter.notifyDataSetChanged();
                }
                catch(Exception e){
                    // Any failure skips the remaining steps, but the dialog is still dismissed
                    // below.
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        View dialogView = LayoutInflater.from(adapter.context).inflate(R.layout.dialog_remove, null);
        ImageView imageView = dialogView.findViewById(R.id.dialog_remove_imageview);
        // Shows the project's image file as a preview inside the confirmation dialog.
        imageView.setImageURI(Uri.fromFile(adapter.projects.get(position)));
        builder.setView(dialogView);
        builder.setMessage(adapter.context.getString(R.string.deleteProject));
        builder.create();
        builder.show();
    }
}
