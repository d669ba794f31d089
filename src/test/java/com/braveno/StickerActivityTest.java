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

import androidx.viewpager.widget.PagerTabStrip;

import com.braveno.stickers.whatsapp_api.StickerPack;
import com.draletro.PaintScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import sticker.packs.StickerPackRegistry;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {

    @Test
    public void deletingSelectedStickersKeepsThreeInAPack() {
        Context context = RuntimeEnvironment.getApplication();
        StickerPackRegistry.loadPacks(context);
        StickerPack pack = new StickerPack("pack1", "Pack 1", "me", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888),
                "", "", "", "", context);
        StickerPackRegistry.addPack(pack);
        for (int i = 0; i < 4; i++) pack.createSticker(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888), context, 0);
        pack.save();
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class).setup().get();
        String first = pack.getStickers().get(0).getImageFileName().toString();
        String second = pack.getStickers().get(1).getImageFileName().toString();
        StickerActivity.stickerNames.put(first, first);
        StickerActivity.stickerNames.put(second, second);

        stickers.deleteStickers(null);

        assertEquals(3, StickerPackRegistry.findPack("pack1").getStickers().size());
        assertEquals(1, StickerActivity.stickerNames.size());
        assertEquals(View.VISIBLE, stickers.findViewById(R.id.errorStickers).getVisibility());
    }

    @Test
    public void eachPackShowsItsIconAsItsTabTitle() {
        Context context = RuntimeEnvironment.getApplication();
        StickerPackRegistry.loadPacks(context);
        for (String id : new String[]{"pack1", "pack2"}) {
            StickerPack pack = new StickerPack(id, id, "me", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888),
                    "", "", "", "", context);
            StickerPackRegistry.addPack(pack);
            pack.createSticker(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888), context, 0);
            pack.save();
        }
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class).setup().visible().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        PagerTabStrip strip = PaintScreenTest.find(stickers.findViewById(R.id.viewpager), PagerTabStrip.class);
        assertTrue(strip.isShown());
        int icons = 0;
        for (int i = 0; i < strip.getChildCount(); i++) {
            CharSequence title = ((TextView) strip.getChildAt(i)).getText();
            if (title instanceof Spanned && ((Spanned) title).getSpans(0, title.length(), ImageSpan.class).length == 1) icons++;
        }
        assertEquals(2, icons);
    }
}
