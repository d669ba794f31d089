/*
 * Drives FileChooserActivity under Robolectric against the rule's sample content server. It checks
 * that a background picked from the online categories, a text search, the device gallery grid or
 * the system file picker reaches a preview. Once confirmed, the background must be written to
 * fondoLast.png before the activity finishes. Three static helpers carry the flow: chooser()
 * builds the visible activity and drains the services it started, onlineList() waits for the
 * online list to hold a given count, and preview() runs any queued download service by hand and
 * waits for the confirm button. The tests reach the activity's pager, adapters and fragments
 * through their fields directly.
 */
package tablayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braveno.R;
import com.draletro.PaintScreenTest;
import com.service.serviceService;

import contentserver.SampleContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.chooser.FileChooserFragment;
import app.pixabay.PixabayAdapter;
import gallery.pixabayapp.models.PixabayImage;
import app.iterable.BitmapUtils;
import com.pestanyes.SerialItem;

/** The background chooser: its online and local tabs, the preview, and what a confirmed background leaves behind. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest {

    /**
     * Serves the sample catalogue; its server URL is also what the history entry's file name is
     * derived from in the first test.
     */
    @Rule
    public SampleContent content = new SampleContent();

    /**
     * Returns a resumed, visible activity whose queue of started services is empty, so later
     * getNextStartedService checks see only what the test itself set off.
     */
    static FileChooserActivity chooser() {
        // INTERNET is granted on install, the media one by the user
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE);
        // visible() attaches the window so the RecyclerViews lay out and hand out view holders.
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class).setup().visible().get();
        // Each getNextStartedService call removes one intent from Robolectric's queue; the empty
        // body just discards everything started during setup.
        while (Shadows.shadowOf(chooser).getNextStartedService() != null) { }
        return chooser;
    }

    /**
     * Waits until the online tab's list holds exactly count items and, unless count is 0, has
     * bound its first row. The assertEquals after the wait makes a wait that ends early fail on
     * the count. Returns the list so the caller can click rows.
     */
    static RecyclerView onlineList(FileChooserActivity chooser, int count) throws Exception {
        RecyclerView list = chooser.pagerAdapter.onlineFragment.rootView.findViewById(R.id.recyclerViewOnline);
        PaintScreenTest.idle(100, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && (count == 0 || list.findViewHolderForAdapterPosition(0) != null));
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    /**
     * Precondition: an image was just chosen; any download it queued must run before the confirm
     * button can appear.
     */
    static void preview(FileChooserActivity chooser) throws Exception {
        Intent download = Shadows.shadowOf(chooser).getNextStartedService();
        if (download != null) {
            // The queued intent must carry the download command rather than some other service
            // call.
            assertEquals("downloadimage", download.getStringExtra("msgConsentInput"));
            // Robolectric never runs a started service by itself, so the service is created here
            // and given the intent, with flags 0 and start id 1.
            Robolectric.buildService(serviceService.class, download).create().startCommand(0, 1);
        }
        PaintScreenTest.idle(100, () -> chooser.findViewById(R.id.okbuttoimageprevio).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.okbuttoimageprevio).getVisibility());
    }

    @Test
    public void anOnlineImageFromACategoryIsConfirmedAndKeptInTheHistory() throws Exception {
        FileChooserActivity chooser = chooser();
        // Page 1 of the pager holds the online tab; its 20 items are the category grid.
        chooser.viewPager.setCurrentItem(1);
        RecyclerView list = onlineList(chooser, 20);
        // "backgrounds": the catalogue's only one is horizontal, and the search starts vertical
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The first search is vertical and finds nothing, so the list must empty before the
        // orientation changes.
        onlineList(chooser, 0);
        ((RadioButton) chooser.findViewById(R.id.radio_tipoImagenhorizontal)).setChecked(true);
        // Switching to horizontal reruns the search and brings the one match.
        list = onlineList(chooser, 1);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        preview(chooser);
        // Called directly with the button as its view, as a click on that button would.
        chooser.okpressedImageSelection(chooser.findViewById(R.id.okbuttoimageprevio));

        assertTrue(chooser.isFinishing());
        // The confirmed image is saved as fondoLast.png in the app's files directory.
        assertTrue(chooser.getFileStreamPath("fondoLast.png").length() > 0);
        // The history entry is a file in files/lastsItems, named from the image's full URL by
        // BitmapUtils.toFileName.
        String name = BitmapUtils.toFileName(content.server.url() + "/imgs/muestra1.png");
        File history = new File(chooser.getFilesDir(), "lastsItems");
        SerialItem kept = (SerialItem) new ObjectInputStream(new FileInputStream(new File(history, name))).readObject();
        // Both the thumbnail and the full image that the entry points to must exist and hold
        // content.
        assertTrue(new File(kept.urlImageMini).length() > 0);
        assertTrue(new File(kept.uriPath).length() > 0);
    }

    @Test
    public void textSearchBackToTheCategoriesAndThePixabayLink() throws Exception {
        FileChooserActivity chooser = chooser();
        chooser.viewPager.setCurrentItem(1);
        // The categories must be loaded first, so the search starts from the category grid.
        onlineList(chooser, 20);
        ((EditText) chooser.findViewById(R.id.searchText)).setText("sea");
        chooser.findViewById(R.id.SearchButton).performClick();
        // "sea" matches 3 images in the sample catalogue, and the results list shows the back
        // button.
        RecyclerView results = onlineList(chooser, 3);
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.BackButton).getVisibility());
        // a cell that showed a web image shows a category's caption again
        PixabayAdapter adapter = (PixabayAdapter) results.getAdapter();
        // Position 0's holder is rebound with item 1, as when RecyclerView reuses a cell.
        PixabayAdapter.PixabayViewHolder cell = (PixabayAdapter.PixabayViewHolder) results.findViewHolderForAdapterPosition(0);
        // The new item is built from a drawable id written as text, with the caption "Travel".
        adapter.images.set(1, new PixabayImage(String.valueOf(R.drawable.travel), "travel", "Travel"));
        adapter.onBindViewHolder(cell, 1);
        // The rebound cell must show its name view.
        assertEquals(View.VISIBLE, cell.nameView.getVisibility());

        // Back from search results returns to the 20 categories and must not close the chooser.
        chooser.onBackPressed();
        onlineList(chooser, 20);
        assertFalse(chooser.isFinishing());

        chooser.findViewById(R.id.pixabayLogo).performClick();
        // The Pixabay logo starts an activity whose data is the site's address.
        assertEquals(Uri.parse("https://pixabay.com"), Shadows.shadowOf(chooser).getNextStartedActivity().getData());
    }

    /** An image in the device's gallery, as a camera app leaves it. */
    public static void galleryImage(Context context) throws Exception {
        // Inserts the MediaStore row first, then writes the PNG bytes through the URI it returns,
        // so the gallery finds one image.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        Uri row = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(row)) {
            // Yellow, so this image can be told apart from the red one picked later.
            Files.copy(PaintScreenTest.image(new File(context.getCacheDir(), "photo.png"), Color.YELLOW).toPath(), out);
        }
    }

    @Test
    public void aDeviceImageFromTheGridOrThePickerIsPreviewedAndConfirmed() throws Exception {
        galleryImage(RuntimeEnvironment.getApplication());
        FileChooserActivity chooser = chooser();
        // Page 0, shown at start, holds the local gallery grid.
        RecyclerView grid = chooser.findViewById(R.id.recyclerView);
        PaintScreenTest.idle(100, () -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(0) != null);
        // Only the one image added by galleryImage is listed.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // preview() handles the case of no queued download, which a local image may not need.
        preview(chooser);

        chooser.findViewById(R.id.FilePickerButton).performClick();
        // The picker button starts a system chooser; the test answers it itself below.
        assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(chooser).getNextStartedActivity().getAction());
        // The local tab's fragment is the one that receives the picker's result.
        Fragment local = chooser.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FileChooserFragment).findFirst().get();
        // a picked file that is no image is never offered as ready
        File broken = new File(chooser.getCacheDir(), "broken.png");
        Files.write(broken.toPath(), "no image".getBytes());
        // Delivered as the picker's answer, with request code 1 and RESULT_OK.
        local.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        View ok = chooser.findViewById(R.id.okbuttoimageprevio);
        PaintScreenTest.idle(40, () -> ok.getVisibility() == View.VISIBLE);
        // The earlier preview left the button VISIBLE, so GONE here means the pick hid it and the
        // broken file never brought it back during the wait.
        assertEquals(View.GONE, ok.getVisibility());

        // Red, so the saved background can be traced to this pick.
        File picked = PaintScreenTest.image(new File(chooser.getCacheDir(), "picked.png"), Color.RED);
        local.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        preview(chooser);
        chooser.okpressedImageSelection(chooser.findViewById(R.id.okbuttoimageprevio));
        // A red corner pixel shows that the picked file, not the yellow gallery image, became the
        // background.
        assertEquals(Color.RED, BitmapFactory.decodeFile(chooser.getFileStreamPath("fondoLast.png").getPath()).getPixel(0, 0));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void usingOrClearingTheBackground() throws Exception {
        FileChooserActivity used = chooser();
        // A temporary background is written first; using it must produce fondoLast.png and close
        // the chooser.
        PaintScreenTest.image(used.getFileStreamPath("fondoLastTmp.png"), Color.BLUE);
        used.okusofondo(null);
        assertTrue(used.getFileStreamPath("fondoLast.png").exists());
        assertTrue(used.isFinishing());

        // A second activity is built because the first one is already finishing.
        FileChooserActivity chooser = chooser();
        PaintScreenTest.image(chooser.getFileStreamPath("fondoLast.png"), Color.BLUE);
        chooser.borrarFondo(null);
        assertFalse(chooser.getFileStreamPath("fondoLast.png").exists());
        // The default of -1 makes this fail unless borrarFondo stored tipoFondo 0 in BraveNoPrefs.
        assertEquals(0, chooser.getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE).getInt("tipoFondo", -1));
        assertTrue(chooser.isFinishing());
    }
}
