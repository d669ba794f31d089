/*
 * Tests StickerActivity against packs written by pack(): deleting selected stickers, row selection
 * after a view holder is rebound, and one icon tab per pack. The selection lives in the static
 * StickerActivity.stickerNames map, keyed by image file name. Packs live in the static
 * StickerPackRegistry.packs list, which the @Before method replaces with an empty one.
 */
package com.braveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;

import app.sticker.StickerAdapter;

import com.braveno.stickers.whatsapp_api.StickerPack;
import com.draletro.PaintScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import sticker.packs.StickerPackRegistry;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {

    /** Each test starts as a new process does, with no packs in memory. */
    @Before
    public void noPacksInMemory() {
        StickerPackRegistry.packs = new java.util.ArrayList<>();
    }

    /** A saved pack of blank stickers, as the editor leaves one. */
    static StickerPack pack(String id, int count) {
        Context context = RuntimeEnvironment.getApplication();
        StickerPackRegistry.loadPacks(context);
        StickerPack pack = new StickerPack(id, id, "me", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888),
                "", "", "", "", context);
        StickerPackRegistry.addPack(pack);
        // Each sticker is a blank 512×512 bitmap, and save() runs only after all count of them
        // exist.
        for (int i = 0; i < count; i++) pack.createSticker(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888), context, 0);
        pack.save();
        return pack;
    }

    @Test
    public void deletingSelectedStickersKeepsThreeInAPack() {
        StickerPack pack = pack("pack1", 4);
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class).setup().get();
        String first = pack.getStickers().get(0).getImageFileName().toString();
        String second = pack.getStickers().get(1).getImageFileName().toString();
        // Two of the four stickers are marked selected by putting their file names into
        // stickerNames.
        StickerActivity.stickerNames.put(first, first);
        StickerActivity.stickerNames.put(second, second);

        stickers.deleteStickers(null);

        // Removing both would leave 4 − 2 = 2, below the three the test name requires, so only one
        // goes. The pack keeps 3, one name stays selected and errorStickers is shown.
        assertEquals(3, StickerPackRegistry.findPack("pack1").getStickers().size());
        assertEquals(1, StickerActivity.stickerNames.size());
        assertEquals(View.VISIBLE, stickers.findViewById(R.id.errorStickers).getVisibility());
    }

    @Test
    public void aRowShowsWhetherTheStickerItNowHoldsIsSelected() {
        pack("pack1", 3);
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class).setup().visible().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The first RecyclerView found depth-first under the pager is the page for pack1.
        RecyclerView list = PaintScreenTest.find(stickers.findViewById(R.id.viewpager), RecyclerView.class);
        StickerAdapter adapter = (StickerAdapter) list.getAdapter();
        StickerAdapter.StickerViewHolder row = (StickerAdapter.StickerViewHolder) list.findViewHolderForAdapterPosition(0);
        // This tap selects the sticker at position 0.
        PaintScreenTest.tap(row.imageView);
        // the selected row, scrolled off and recycled for the third sticker
        adapter.onBindViewHolder(row, 2);
        PaintScreenTest.tap(row.imageView);
        // The second tap acts on the sticker the row is now bound to, so position 2's URI ends up
        // selected.
        assertTrue(StickerActivity.stickerNames.containsKey(adapter.uris.get(2).toString()));
    }

    @Test
    public void eachPackShowsItsIconAsItsTabTitle() {
        pack("pack1", 1);
        pack("pack2", 1);
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class).setup().visible().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        PagerTabStrip strip = PaintScreenTest.find(stickers.findViewById(R.id.viewpager), PagerTabStrip.class);
        assertTrue(strip.isShown());
        int icons = 0;
        // A title counts when it is a Spanned holding exactly one ImageSpan; with two packs, both
        // tabs must qualify.
        for (int i = 0; i < strip.getChildCount(); i++) {
            CharSequence title = ((TextView) strip.getChildAt(i)).getText();
            if (title instanceof Spanned && ((Spanned) title).getSpans(0, title.length(), ImageSpan.class).length == 1) icons++;
        }
        assertEquals(2, icons);
    }
}
