/*
 * Tests ProjectsActivity's list of saved projects, each a name.png preview plus a name.obj file in
 * files/projects. Two projects are written before the activity lists them, and one is deleted
 * through its confirm dialog. Tapping the remaining one must start the editor with loadProject
 * set.
 */
package com.braveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProjectsActivityTest {

    /**
     * Writes one project: a 20×20 PNG preview and an empty .obj file beside it under the same
     * name.
     */
    static void project(File dir, String name) throws Exception {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new File(dir, name + ".obj").createNewFile();
    }

    @Test
    public void aProjectOpensInTheEditorAndOneIsDeletedAfterConfirming() throws Exception {
        // This first activity is only built, never set up, to reach getFilesDir before the real
        // instance lists the folder.
        ProjectsActivity projects = Robolectric.buildActivity(ProjectsActivity.class).get();
        File dir = new File(projects.getFilesDir(), "projects");
        project(dir, "first");
        project(dir, "second");
        projects = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = projects.findViewById(R.id.recycler_view);
        // RecyclerView creates view holders only during layout. Without measure and layout,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete_image_view).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // The listing order is not fixed, so the check only requires that one of the two .obj
        // files is gone.
        assertFalse(new File(dir, "first.obj").exists() && new File(dir, "second.obj").exists());

        // Laying out again binds a holder for position 0 after the removal.
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.horizontal_image_view).performClick();
        Intent editor = Shadows.shadowOf(projects).getNextStartedActivity();
        assertEquals(true, editor.getBooleanExtra("loadProject", false));
    }
}
