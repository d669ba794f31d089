/*
 * Each test opens an editor with PaintScreenTest.editor and opens a picker by calling its click
 * handler with a null view. It waits with shownList for bound items, taps one and checks the
 * result: a layer added to paintBaseLayout, a cached JSON list kept or not, search results, or the
 * chosen bubble. Picture downloads that the screen asks the service for are run by download,
 * because started services are only recorded here.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.sticker.IntegerImageAdapter;
import app.ui.fragments.icons.IconsBaseFragment;
import app.sticker.StringListAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braveno.R;
import com.draletro.PaintScreen;
import com.draletro.PaintScreenTest;
import com.draletro.elements.PaintView;
import com.service.serviceService;

import contentserver.ContentServer;
import contentserver.SampleContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import helpers.AppHelpers;

/** The editor's picker pages: what a tap hands on to the editor. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * JUnit rule applied around every test, for the sample content the pickers load.
     */
    @Rule
    public SampleContent content = new SampleContent();

    /**
     * Waits through PaintScreenTest.idle, with a limit of 200, for the first RecyclerView under
     * page whose adapter has items and whose holder at position 0 is bound, so callers can click
     * that holder at once.
     */
    static RecyclerView shownList(View page) throws Exception {
        // A one-element array lets the lambda store the list, since a captured local must be
        // effectively final.
        RecyclerView[] list = new RecyclerView[1];
        PaintScreenTest.idle(200, () -> {
            list[0] = PaintScreenTest.find(page, RecyclerView.class);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0
                    && list[0].findViewHolderForAdapterPosition(0) != null;
        });
        return list[0];
    }

    /** Runs the downloads the screen asked the service for, as the system would. */
    static void download(PaintScreen screen) throws Exception {
        Intent request;
        // Each started service intent is taken off in turn until none is left, so no request is
        // run twice.
        while ((request = Shadows.shadowOf(screen).getNextStartedService()) != null) {
            // Image downloads only: the service is created with the request and its start command
            // is run; other requests are dropped.
            if ("downloadimage".equals(request.getStringExtra("msgConsentInput"))) {
                Robolectric.buildService(serviceService.class, request).create().startCommand(0, 1);
            }
        }
    }

    @Test
    public void aTappedIconIsPreviewedAndAddedAsALayer() throws Exception {
        PaintScreen screen = PaintScreenTest.editor(false);
        screen.addEmoticonClicked(null);
        ViewPager pager = screen.findViewById(R.id.viewpagerEmojis);
        assertEquals(30, pager.getAdapter().getCount());
        RecyclerView icons = shownList(pager);
        // the list is kept for the next time the tab opens
        assertNotNull(AppHelpers.readCachedJson("jsons", ((IconsBaseFragment) ((app.ui.pager.TabsPagerAdapter) screen.emojisAdapter).getItem(0)).iconsUrl, screen));
        // Tapping the first icon asks the service for its picture, which download then runs so the
        // preview can appear.
        icons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.horizontal_image_view).performClick();
        download(screen);
        View ok = screen.findViewById(R.id.okbuttoimageprevio);
        PaintScreenTest.idle(100, () -> ok.isShown());
        PaintScreenTest.tap(ok);
        // The editor starts with two children in paintBaseLayout, child 1 being the front layer,
        // so a third one means the icon was added.
        PaintScreenTest.idle(40, () -> screen.paintBaseLayout.getChildCount() == 3);
        assertEquals(3, screen.paintBaseLayout.getChildCount());
    }

    /**
     * The URLs shown by the background list, read anew on each call so a poll sees the latest
     * search.
     */
    static List<String> thumbs(RecyclerView list) {
        return ((StringListAdapter) list.getAdapter()).urls;
    }

    @Test
    public void aListTheServerFailsIsNotKept() throws Exception {
        // A ContentServer over a new empty directory, so the lists asked for are not there.
        ContentServer none = ContentServer.start(Files.createTempDirectory("none").toFile());
        try {
            PaintScreen screen = PaintScreenTest.editor(false);
            screen.addEmoticonClicked(null);
            String url = ((IconsBaseFragment) ((app.ui.pager.TabsPagerAdapter) screen.emojisAdapter).getItem(0)).iconsUrl;
            // Waits for a cached list that must never come; the assert after the wait checks that
            // it stayed absent.
            PaintScreenTest.idle(40, () -> AppHelpers.readCachedJson("jsons", url, screen) != null);
            assertNull(AppHelpers.readCachedJson("jsons", url, screen));
        } finally {
            // Stopped in finally, so a failing assert does not leave the server running into later
            // tests.
            none.stop();
        }
    }

    @Test
    public void backgroundSearchShowsTheListThenPixabayResultsThenTheListAgain() throws Exception {
        PaintScreen screen = PaintScreenTest.editor(false);
        screen.addFondoClicked(null);
        ViewPager pager = screen.findViewById(R.id.viewpagerFondos);
        RecyclerView results = shownList(pager);
        assertEquals(3, results.getAdapter().getItemCount());

        View page = (View) results.getParent();
        while (page.findViewById(R.id.buscarFondos) == null) page = (View) page.getParent();
        TextView query = page.findViewById(R.id.buscarFondosTexto);
        query.setText("sea");
        page.findViewById(R.id.buscarFondos).performClick();
        // A search for sea replaces the thumbnails, the first now ending in muestra2.png, while
        // the list stays shown with three entries.
        PaintScreenTest.idle(100, () -> thumbs(results).get(0).endsWith("muestra2.png"));
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(3, thumbs(results).size());

        query.setText("nothing like this");
        page.findViewById(R.id.buscarFondos).performClick();
        View noResults = page.findViewById(R.id.buscarFondosSinResultados);
        PaintScreenTest.idle(100, () -> noResults.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noResults.getVisibility());

        // A blank query brings back the starting list, with muestra1.png first and given by its
        // full URL.
        query.setText(" ");
        page.findViewById(R.id.buscarFondos).performClick();
        PaintScreenTest.idle(100, () -> thumbs(results).size() == 3 && thumbs(results).get(0).endsWith("muestra1.png"));
        assertEquals("https://cdn.example/imgs/muestra1.png", thumbs(results).get(0));
    }

    @Test
    public void aSavedLayerIsListedAndAddedAgainAndABubbleIsPicked() throws Exception {
        PaintScreen screen = PaintScreenTest.editor(false);
        // Child 1 of paintBaseLayout is the front layer, selected so the eraser works on it.
        PaintView front = (PaintView) screen.paintBaseLayout.getChildAt(1);
        screen.selectLayer(front);
        // the layer is kept with its painted mask: a stroke erased through its middle
        screen.eraserFrenteSelected(screen.findViewById(R.id.eraserFrente));
        ((SeekBar) screen.findViewById(R.id.seekBarSizeBrush)).setProgress(100);
        PaintScreenTest.stroke(front, 0, front.getWidth(), front.getHeight() / 2f);
        screen.zoomSelected(screen.findViewById(R.id.zoom));
        screen.saveAsLayer(null);
        File layers = new File(screen.getFilesDir(), "layers");
        // Saving writes two files into files/layers; the wait ends once both are there.
        PaintScreenTest.idle(100, () -> layers.list() != null && layers.list().length == 2);

        screen.loadAsLayer(null);
        RecyclerView saved = shownList(screen.findViewById(R.id.viewpagerCapas));
        assertEquals(1, saved.getAdapter().getItemCount());
        saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.horizontal_image_view).performClick();
        View ok = screen.findViewById(R.id.okbuttoimageprevio);
        PaintScreenTest.idle(100, () -> ok.isShown());
        PaintScreenTest.tap(ok);
        PaintScreenTest.idle(40, () -> screen.paintBaseLayout.getChildCount() == 3);
        assertEquals(3, screen.paintBaseLayout.getChildCount());
        PaintView again = (PaintView) screen.paintBaseLayout.getChildAt(2);
        // The copy keeps the mask: nearly transparent (alpha below 16) in the middle, where the
        // stroke erased, and fully opaque at a tenth of the height, above it.
        assertTrue(PaintScreenTest.alpha(again, 0.5f, 0.5f) < 16);
        assertEquals(255, PaintScreenTest.alpha(again, 0.5f, 0.1f));

        screen.addTextClicked(null);
        RecyclerView bubbles = shownList(screen.findViewById(R.id.viewpagerBurbujas));
        // Taps the second bubble; its resource id from the adapter's imageIds must end up in
        // screen.bubbleResId.
        bubbles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.horizontal_image_view).performClick();
        assertEquals((int) ((IntegerImageAdapter) bubbles.getAdapter()).imageIds.get(1), screen.bubbleResId);
    }
}
