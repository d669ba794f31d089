package com.braveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draletro.PaintScreen;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static String next(ShadowActivity menu) {
        Intent intent = menu.getNextStartedActivity();
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void menuButtonsOpenTheirScreensAndBackLeaves() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity menu = Shadows.shadowOf(main);
        while (menu.getNextStartedActivity() != null) { }
        File leftover = new File(main.getFilesDir(), "imagen.png");
        leftover.createNewFile();

        main.cargaEditor(null);
        assertEquals(PaintScreen.class.getName(), next(menu));
        assertFalse(leftover.exists());
        main.cargaCamara(null);
        assertEquals(CameraActivity.class.getName(), next(menu));
        main.loadProjects(null);
        assertEquals(ProjectsActivity.class.getName(), next(menu));
        main.cargaStickers(null);
        assertEquals(StickerActivity.class.getName(), next(menu));
        main.iniciaTutoriales(null);
        assertEquals(VideoListActivity.class.getName(), next(menu));
        main.launchImagePicker();
        assertEquals(Intent.ACTION_CHOOSER, next(menu));

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
