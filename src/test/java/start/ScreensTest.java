/*
 * Opens the app's screens under Robolectric and checks that each one shows a layout. The open
 * helper starts an activity through AppStart.open, drains the main looper, and asserts that the
 * activity is not finishing and that its content view has children. Several tests open a screen
 * twice, before and after writing data into the app's folders (a project PNG, a sticker pack, a
 * gallery image), to cover both the empty and the filled state. Tests that wait on background work
 * poll the main looper between short sleeps.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braveno.MainActivity;
import com.braveno.ProjectsActivity;
import com.braveno.R;
import com.braveno.StickerActivity;
import com.braveno.stickers.whatsapp_api.StickerPack;
import com.draletro.PaintScreen;
import com.draletro.PaintScreenTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import sticker.packs.StickerPackRegistry;

/** Each screen opens with its layout shown and no exception. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Application context whose files and cache folders the tests write into.
     */
    final Context context = RuntimeEnvironment.getApplication();

    static Activity open(Class<? extends Activity> screen) throws Exception {
        Activity activity = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), screen));
        // Idling after setup runs the tasks the activity posted, so the checks below see its
        // settled state.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // android.R.id.content is the frame holding the views set by setContentView; more than
        // zero children means a layout was inflated.
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
        return activity;
    }

    @Test
    public void projectsWithoutAndWithSavedProjects() throws Exception {
        // With no saved projects the pager has no adapter. Once projects/project1.png is written,
        // reopening the screen gives it one.
        assertEquals(null, ((ViewPager) open(ProjectsActivity.class).findViewById(R.id.viewpager)).getAdapter());
        File projects = new File(context.getFilesDir(), "projects");
        PaintScreenTest.image(new File(projects, "project1.png"), Color.BLUE);
        assertNotNull(((ViewPager) open(ProjectsActivity.class).findViewById(R.id.viewpager)).getAdapter());
    }

    @Test
    public void stickersWithoutAndWithPacks() throws Exception {
        open(StickerActivity.class);
        // The registry is loaded before the new pack is added. The pack then gets one 512x512
        // sticker and is saved, so the second StickerActivity finds it and its pager gets an
        // adapter.
        StickerPackRegistry.loadPacks(context);
        StickerPack pack = new StickerPack("pack1", "Pack 1", "me", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888),
                "", "", "", "", context);
        StickerPackRegistry.addPack(pack);
        pack.createSticker(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888), context, 0);
        pack.save();
        assertNotNull(((ViewPager) open(StickerActivity.class).findViewById(R.id.viewpager)).getAdapter());
    }

    @Test
    public void editorBlankAndWithThePickedImage() throws Exception {
        open(PaintScreen.class);
        MainActivity main = (MainActivity) open(MainActivity.class);
        // The picked image is a blue PNG in the cache folder, passed as a file URI. Its result
        // reaches the main looper only after later idling, hence the polling loop below.
        main.saveBitmapAsync(main, Uri.fromFile(PaintScreenTest.image(new File(context.getCacheDir(), "picked.png"), Color.BLUE)), true);
        Intent editor = null;
        // the permission request it may make first is passed over
        for (int i = 0; i < 200 && (editor == null || editor.getComponent() == null); i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            editor = Shadows.shadowOf(main).getNextStartedActivity();
        }
        assertEquals(PaintScreen.class.getName(), editor.getComponent().getClassName());
        // Besides starting the editor, the save must leave imagen.png in the files folder.
        assertTrue(new File(context.getFilesDir(), "imagen.png").isFile());
        // Opening the captured intent checks that PaintScreen starts with the picked image.
        AppStart.open(editor);
    }

    @Test
    public void pickersOpenAndTheGalleryListsTheDeviceImages() throws Exception {
        open(tablayout.FileChooserActivity.class);
        tablayout.FileChooserActivityTest.galleryImage(context);
        // Storage read permission is granted before the gallery opens, and galleryImage has placed
        // exactly one image for it to find.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView grid = ((gallery.imagegallery.MainActivity) open(gallery.imagegallery.MainActivity.class)).recyclerView;
        // The poll runs up to 100 rounds until the adapter is set and position 0 has a bound view
        // holder; only then are the count and the click safe.
        PaintScreenTest.idle(100, () -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, grid.getAdapter().getItemCount());
        // a tap previews only inside the background chooser
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void camerasOpen() throws Exception {
        open(com.braveno.CameraActivity.class);
        // the camera is asked for before it is opened
        Activity camera2 = open(com.camera.Camera2Activity.class);
        // Without the CAMERA permission, the activity starts the system permission request instead
        // of the camera.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Shadows.shadowOf(camera2).getNextStartedActivity().getAction());
        // allowed, on a device with no front camera, it says it can't reach the camera and closes
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Registering only camera "0" facing back gives the shadow CameraManager a device with no
        // front camera.
        android.hardware.camera2.CameraCharacteristics back = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
        Shadows.shadowOf(back).set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK);
        Shadows.shadowOf(context.getSystemService(android.hardware.camera2.CameraManager.class)).addCamera("0", back);
        Activity noFront = AppStart.open(new Intent(context, com.camera.Camera2Activity.class));
        assertTrue(noFront.isFinishing());
        // The closing is announced by a toast carrying the cannotaccesscamera string.
        assertEquals(noFront.getString(R.string.cannotaccesscamera), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
