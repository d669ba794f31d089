/*
 * Saves the paint screen's consolidated result bitmap as a PNG in the projects folder of the app's
 * files directory. It then shows a toast for success or failure and hides the progress view.
 */
package app.painting.effects;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.braveno.R;
import com.draletro.PaintScreen;

import app.ui.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//Handles The Work To Save Drawing (Our Art) As PNG In Projects Folder
public class ProjectSaveTask implements Runnable {

    public final PaintScreen.ProjectSaver screenRef;

    //Constructor
    public ProjectSaveTask(PaintScreen.ProjectSaver screenRefArg) {
        this.screenRef = screenRefArg;
    }

    @Override
    public void run() {
        //time to consolidate image     
        PaintScreen.captureResult(this.screenRef.screen);
        FileOutputStream output = null;     
        boolean saved = false;
        try {
           File filesDir = this.screenRef.screen.getFilesDir();
           File projectsDir = new File(filesDir, "projects");
           // The file name is projectFileName plus .png, so a project named sketch becomes
           // filesDir/projects/sketch.png. If the projects folder does not exist, the stream
           // constructor throws and saved stays false.
           File file = new File(projectsDir, this.screenRef.screen.projectFileName + ".png");
           output = new FileOutputStream(file);
           // PNG is lossless, so compress ignores the quality value of 100.
           saved = this.screenRef.screen.resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException err) {
                err.printStackTrace();
            }
        }
        // The toast says whether the image was written; the progress view is hidden either way.
        Toaster.show(this.screenRef.screen.getApplicationContext(), this.screenRef.screen.getResources().getString(saved ? R.string.projectsavedok : R.string.error_processing_image), Toast.LENGTH_SHORT);
        this.screenRef.screen.findViewById(R.id.progresoOBJ).setVisibility(View.GONE);
    }

}
