/*
 * Holds the process-wide list of sticker packs and restores it at startup. loadPacks reads the
 * JSON saved by StickerBookSaver; only if parsing throws does it rebuild packs from numbered
 * folders in the app's private files directory. findPack reloads when the list is empty, using the
 * context stored by the last loadPacks call, so loadPacks must run once with a context before a
 * lookup on an empty list. addPack appends without any check for duplicates.
 */
package sticker.packs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.braveno.stickers.whatsapp_api.StickerPack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class StickerPackRegistry {

    public static ArrayList<StickerPack> packs;
    public static Context appContext;

    static {

        // Makes sure packs is a non-null list before any static method runs, so addPack and
        // findPack never see null.
        if (packs == null)
        {
            Log.w("IS PACKS NULL?","YES");
            packs = new ArrayList<>();
        }
        else
            Log.w("IS PACKS NULL?","NO");

    }
    /**
     * Restores packs from the saved JSON. Only when parsing throws does it rebuild packs from
     * "STICKERS_BRAVENO_PRUEBA_<n>" folders in the private files directory.
     */
    public static void loadPacks(Context context) {


        // Kept so that findPack can reload later without a context of its own.
        appContext = context;
        SharedPreferences settings = context.getSharedPreferences("StickerMaker", Context.MODE_PRIVATE);
        // A missing key gives "", which Gson parses to null without throwing. That case does not
        // reach the folder scan; it is stopped by the null check below.
        String json = settings.getString("stickerbook", "");
        Type autoListType = new StickerListType().getType();
        ArrayList<StickerPack> result;

        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Uri.class, new StickerBookSaver.UriDeserializer());
            Gson gsonOut = gsonBuilder.create();
            result = gsonOut.fromJson(json, autoListType);

        } catch (Exception e) {
            e.printStackTrace();
            result = new ArrayList<StickerPack>();

            // Busca los ficheros en el directorio privado
            try {

                final File[] files = context.getFilesDir().listFiles();
                // Name order is lexicographic, so "…_10" comes before "…_2". Pack order in the
                // result follows this order.
                Arrays.sort(files);
                if (files != null) {
                    for (final File file: files) {

                        if (file.isDirectory() )
                        {
                            if (file.getName().startsWith("STICKERS_BRAVENO_PRUEBA_") ) {

                                // The folder suffix is the pack number, e.g.
                                // "STICKERS_BRAVENO_PRUEBA_3" gives pack 3.
                                int pack_number = Integer.parseInt(file.getName().replaceAll("STICKERS_BRAVENO_PRUEBA_", ""));
                                File[] stickers_pack = file.listFiles();
                                StickerPack pack;

                                File[] stickers = new File[stickers_pack.length];
                                int index = 0;

                                pack = null;

                                //Separamos la imagen del icono de las stickers
                                for (File sticker : stickers_pack) {
                                    // The file whose name contains "trayImage.webp" creates the
                                    // pack. Every other file is collected as a sticker, and the
                                    // array is then trimmed to the count collected.
                                    if (sticker.getName().contains("trayImage.webp")) {

                                        pack = StickerPackManager.createPack(context,pack_number, Uri.fromFile(sticker));

                                    }

                                    else {
                                        stickers[index] = sticker;
                                        index++;
                                    }
                                }

                                // A folder without its tray image is skipped, and the others are still read
                                stickers = Arrays.copyOf(stickers, index);
                                if (pack == null) {
                                    continue;
                                }

                                //Ordenar pegatinas por número
                                String prefix = pack.getIdentifier();
                                // Sorts by the numeric index in "<identifier>-<i>.webp", so
                                // "-2.webp" comes before "-10.webp".
                                Arrays.sort(stickers, new FileIndexComparator(prefix));
                                boolean stickerLoadFromPrivate = false;
                                for (final File sticker : stickers) {
                                    if (!sticker.getName().contains("trayImage.webp")) {

                                        // For "STICKERS_BRAVENO_PRUEBA_3-7.webp" the index is 7.
                                        // The sticker is placed at that position with placeholder
                                        // flag 0.
                                        int index_sticker = Integer.parseInt(sticker.getName().replaceAll(pack.getIdentifier()+"-", "").replace(".webp",""));

                                        pack.addStickerAt(index_sticker,Uri.fromFile(sticker), 0);
                                        stickerLoadFromPrivate = true;


                                    }
                                }



                                // Only a pack that actually got stickers from disk is saved.
                                if (stickerLoadFromPrivate)
                                    pack.save();


                                //Los añadimos a la lista de stickers generadas una vez creadas dentro del pack las pegatinas
                                result.add(pack);

                            }
                        }

                    }
                }

            }
            catch(Exception e2){
                // A failure partway through keeps the packs already added to result.
                e2.printStackTrace();
            }


        }

        // A null or empty result leaves the current list untouched, so a failed load never clears
        // packs already added in memory.
        if (result == null || result.size() == 0) {
            return;
        }
        packs = result;
    }

    public static void addPack(StickerPack pack) {
        packs.add(pack);
    }

    /**
     * Returns the first pack whose identifier matches, or null. An empty list triggers loadPacks
     * first.
     */
    public static StickerPack findPack(String identifier) {
        if (packs.isEmpty()) {
            StickerPackRegistry.loadPacks(appContext);
        }
        Log.w("THIS IS THE ALL STICKER",packs.toString() );
        for (StickerPack pack : packs) {
            if (pack.getIdentifier().equals(identifier))
                return pack;
        }
        return null;
    }



}
