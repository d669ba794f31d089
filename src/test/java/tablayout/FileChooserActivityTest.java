package tablayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.braveno.VideoListActivityTest;
import com.service.serviceService;

import contentserver.SampleContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.iterable.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest {

    @Rule
    public SampleContent content = new SampleContent();

    @Test
    public void anOnlineImageIsDownloadedThroughTheServiceAndPreviewed() throws Exception {
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        while (Shadows.shadowOf(chooser).getNextStartedService() != null) { }
        Uri image = Uri.parse(content.server.url() + "/imgs/muestra1.png");

        chooser.loadImageFromActivity(chooser, image);
        Intent download = Shadows.shadowOf(chooser).getNextStartedService();
        assertEquals("downloadimage", download.getStringExtra("msgConsentInput"));
        Robolectric.buildService(serviceService.class, download).create().startCommand(0, 1);
        VideoListActivityTest.idleUntil(() -> chooser.currentBitmap != null);

        assertTrue(chooser.getFileStreamPath("temporal" + BitmapUtils.toFileName(image.toString())).isFile());
        assertTrue(chooser.currentBitmap.getWidth() > 0);
    }
}
