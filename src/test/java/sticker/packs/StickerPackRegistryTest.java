/*
 * Tests how StickerPackRegistry rebuilds its static pack list. In one case the saved "stickerbook"
 * preference can't be parsed, so the packs come from folders in the files directory. In the other,
 * a book written by StickerBookSaver loads back and is served by StickerContentProvider. setUp
 * puts an empty list in the static packs field before each test, so packs from one test don't
 * carry into the next.
 */
package sticker.packs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;


import com.braveno.stickers.whatsapp_api.StickerPack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.braveno.stickers.whatsapp_api.StickerContentProvider;

@RunWith(RobolectricTestRunner.class)
public class StickerPackRegistryTest {
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StickerPackRegistry.packs = new ArrayList<>();
    }

    /**
     * mkdirs creates the whole folder chain; createNewFile makes an empty file, enough for the
     * scan, which checks names rather than image content.
     */
    static void file(File dir, String name) throws IOException {
        dir.mkdirs();
        new File(dir, name).createNewFile();
    }

    @Test
    public void unreadableBookIsRebuiltFromTheFoldersSkippingOneWithoutItsTrayImage() throws IOException {
        // Storing "not json" as the book makes it unreadable, forcing the rebuild from folders.
        context.getSharedPreferences("StickerMaker", 0).edit().putString("stickerbook", "not json").commit();
        File files = context.getFilesDir();
        File one = new File(files, "STICKERS_BRAVENO_PRUEBA_1");
        // Pack 1 gets a tray image and two stickers written in reverse order, pack 2 lacks
        // trayImage.webp, and pack 3 has only its tray image.
        file(one, "trayImage.webp");
        file(one, "STICKERS_BRAVENO_PRUEBA_1-2.webp");
        file(one, "STICKERS_BRAVENO_PRUEBA_1-1.webp");
        file(new File(files, "STICKERS_BRAVENO_PRUEBA_2"), "STICKERS_BRAVENO_PRUEBA_2-1.webp");
        file(new File(files, "STICKERS_BRAVENO_PRUEBA_3"), "trayImage.webp");

        StickerPackRegistry.loadPacks(context);

        // Of the three folders, only packs 1 and 3 have trayImage.webp, so two packs result and
        // pack 2 is left out.
        assertEquals(2, StickerPackRegistry.packs.size());
        StickerPack first = StickerPackRegistry.findPack("STICKERS_BRAVENO_PRUEBA_1");
        // Stickers come back ordered by name, -1 before -2, even though -2 was created first.
        assertEquals("STICKERS_BRAVENO_PRUEBA_1-1.webp", first.getStickers().get(0).getImageName());
        assertEquals("STICKERS_BRAVENO_PRUEBA_1-2.webp", first.getStickers().get(1).getImageName());
        assertEquals(0, StickerPackRegistry.findPack("STICKERS_BRAVENO_PRUEBA_3").getStickers().size());
        assertNull(StickerPackRegistry.findPack("STICKERS_BRAVENO_PRUEBA_2"));
    }

    @Test
    public void savedBookLoadsBackAndTheProviderListsItsPacksAndStickers() {
        // Pack number 4 yields the identifier STICKERS_BRAVENO_PRUEBA_4 and the name "BraveNo 4"
        // checked below.
        StickerPack pack = StickerPackManager.createPack(context, 4, Uri.fromFile(new File(context.getFilesDir(), "tray.webp")));
        pack.addStickerAt(1, Uri.parse("file:///data/a.webp"), 1);
        StickerPackRegistry.addPack(pack);
        StickerBookSaver.saveStickerBook(StickerPackRegistry.packs, context);
        // Emptying the list forces loadPacks to read everything back from the saved book.
        StickerPackRegistry.packs = new ArrayList<>();

        StickerPackRegistry.loadPacks(context);

        StickerPack loaded = StickerPackRegistry.findPack("STICKERS_BRAVENO_PRUEBA_4");
        assertEquals("BraveNo 4", loaded.getName());
        assertEquals(Uri.parse("file:///data/a.webp"), loaded.getStickers().get(0).getImageFileName());
        assertEquals(1, loaded.getStickers().get(0).getPlaceholder());

        // The provider answers from the registry's packs: /metadata returns one row per pack, and
        // /stickers/<identifier> returns that pack's stickers.
        StickerContentProvider provider = Robolectric.setupContentProvider(StickerContentProvider.class, StickerContentProvider.AUTHORITY);
        Cursor packs = provider.query(Uri.parse("content://" + StickerContentProvider.AUTHORITY + "/metadata"), null, null, null, null);
        assertEquals(1, packs.getCount());
        packs.moveToFirst();
        assertEquals("STICKERS_BRAVENO_PRUEBA_4", packs.getString(packs.getColumnIndex("sticker_pack_identifier")));
        Cursor stickers = provider.query(Uri.parse("content://" + StickerContentProvider.AUTHORITY + "/stickers/STICKERS_BRAVENO_PRUEBA_4"), null, null, null, null);
        stickers.moveToFirst();
        // The sticker's file name is the pack identifier plus "-1.webp", not the name of the
        // a.webp it was added from.
        assertEquals("STICKERS_BRAVENO_PRUEBA_4-1.webp", stickers.getString(stickers.getColumnIndex("sticker_file_name")));
    }
}
