package com.braveno;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.braveno.stickers.whatsapp_api.StickerPack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
