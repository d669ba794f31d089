/*
 * Tests VideoListActivity with content from the SampleContent rule. The list must fill with three
 * rows, and the second row's title arrives asynchronously. Tapping that row must cue "tutorial02"
 * and show videoBox, and back must release the player.
 */
package com.braveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import contentserver.SampleContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    @Rule
    public SampleContent content = new SampleContent();

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws Exception {
        // Delegates to PaintScreenTest.idle with 200 steps of 50 ms. A wait gives up after about
        // ten seconds and leaves the failure to the caller's assertion.
        com.draletro.PaintScreenTest.idle(200, condition);
    }

    @Test
    public void listsThePlaylistAndPlaysTheTappedVideo() throws Exception {
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        idleUntil(() -> activity.listFragment.getListAdapter() != null);
        ListView list = activity.listFragment.getListView();
        assertEquals(3, list.getAdapter().getCount());

        // A row built with a null convertView gets its title later, hence the wait on its text.
        View row = list.getAdapter().getView(1, null, list);
        TextView title = row.findViewById(R.id.text);
        idleUntil(() -> title.getText().length() > 0);
        assertEquals("How to add stickers and text", title.getText().toString());

        // Position 1 is the second playlist entry, whose id is tutorial02.
        activity.listFragment.onListItemClick(list, row, 1, 0);
        assertEquals("tutorial02", activity.videoFragment.cuedVideoId);
        assertEquals(View.VISIBLE, activity.videoBox.getVisibility());

        activity.onBackPressed();
        assertNotNull(activity.videoFragment.youTubePlayer);
        assertEquals(true, activity.videoFragment.released);
    }
}
