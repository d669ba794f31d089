/*
 * Robolectric tests of the splash screen's two entry paths. A plain launch must start MainActivity
 * and finish itself. A PNG arriving through an ACTION_SEND share shows a choice dialog, and its
 * first item leads to PaintScreen. The editor intent in the second test is captured only after
 * repeated main-looper idling, so that test polls for it.
 */
package com.vellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;


import com.braveno.MainActivity;
import com.draletro.PaintScreen;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchOpensTheMainMenu() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric records the intent passed to startActivity instead of launching it, and
        // getNextStartedActivity hands back that recorded intent.
        Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // The main menu is built from the captured intent, so it receives whatever the splash put
        // in it; a non-null adview proves its layout was inflated.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(com.braveno.R.id.adview) != null);
    }

    @Test
    public void aSharedImageIsChosenAsPictureAndOpensTheEditor() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 30x20 bitmap compressed to PNG at quality 100 gives the share a real, decodable
            // image file.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, share).setup().get();

        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the dialog's list is the entry the test name calls choosing the image as a
        // picture.
        Shadows.shadowOf(choice).clickOnItem(0);
        Intent editor = null;
        // The loop polls up to 200 times at 25 ms each, about 5 seconds, draining the main looper
        // every round. It stops at the first captured intent; if none arrives, editor stays null
        // and the assertion below throws NullPointerException.
        for (int i = 0; i < 200 && editor == null; i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            editor = Shadows.shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(PaintScreen.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("shouldProcessImage", false));
        // The flow must also have written mascara.png into the app's files folder.
        assertTrue(new File(splash.getFilesDir(), "mascara.png").isFile());
    }
}
