/*
 * Finds or creates the numbered pack that receives a new sticker. It looks packs up in
 * StickerPackRegistry, draws a numbered tray icon for each new pack, and registers it. It then
 * fills an old placeholder or creates a sticker, and pads the pack to three stickers. Last, if the
 * two messaging apps do not both report the pack, it starts an intent to enable it. Packs are
 * capped at 30 stickers, and their identifiers follow the "STICKERS_BRAVENO_PRUEBA_<n>" pattern
 * that the registry's folder scan parses.
 */
package sticker.packs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.Toast;

import com.braveno.R;
import com.braveno.stickers.whatsapp_api.Sticker;
import com.braveno.stickers.whatsapp_api.StickerPack;

import image.storage.StickerImageWriter;

import sticker.packs.install.PackageInstallChecker;

public class StickerPackManager {

    /**
     * Builds pack n with identifier "STICKERS_BRAVENO_PRUEBA_<n>", the form the registry parses
     * back from folder names.
     */
    public static StickerPack createPack(Context context, int pack_number, Uri trayImage) {

        String identifier = "STICKERS_BRAVENO_PRUEBA_" + pack_number;

        String name = "BraveNo " + pack_number;
        return  new StickerPack(   identifier,
                                    name,
                                    "Example Studio",
                                    trayImage,
                                    "team@studio.example",
                                 "https://play.google.com/store/apps/details?id=com.braveno",
                                    "http://www.studio.example/app/privacydata.html",
                                    "");
    }

    /**
     * Returns the sticker used, which is the given sticker when one is passed. Returns null when
     * no slot was found or the enable intent could not be started.
     */
    public static Sticker addSticker(Activity activity, Bitmap bitmap, final Sticker sticker) {
        StickerPack pack;

        boolean error;

        int pack_number = 1;

        // Tries pack 1, 2, 3 and so on. A missing pack is created and registered, so the loop ends
        // at the first pack holding fewer than 30 stickers. If packs 1 and 2 are full, pack 3 is
        // used.
        do {


            String identifier = "STICKERS_BRAVENO_PRUEBA_" + pack_number;
            String name = "BraveNo " + pack_number;

            pack = StickerPackRegistry.findPack(identifier);//Si no encontramos el pack a partir del identificador, lo creamos

            if (pack == null) {

                Paint textPaint = new Paint();
                textPaint.setColor(Color.RED);
                textPaint.setTextSize(124f);

                Bitmap icon = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.icono_launcher);

                Bitmap bmp  = Bitmap.createScaledBitmap( icon, 96, 96, true);



                Canvas c = new Canvas(bmp);



                // The number's baseline sits on the bottom edge of the 96-pixel icon. A single
                // digit starts at x=48, while longer numbers start at x=0 so they fit.
                if (pack_number < 10)
                    c.drawText("" + pack_number, bmp.getWidth() / 2, bmp.getHeight(), textPaint);
                else
                    c.drawText("" + pack_number, 0, bmp.getHeight(), textPaint);

                // createScaledBitmap can return its source when no scaling is needed, so the
                // source is recycled only when it is a separate bitmap.
                if (icon != bmp)
                    icon.recycle();


                pack = new StickerPack(identifier, name, "Example Studio", bmp, "team@studio.example",
                        "https://play.google.com/store/apps/details?id=com.braveno",
                        "http://www.studio.example/app/privacydata.html",
                        "", activity);

                StickerPackRegistry.addPack(pack);

            }
            pack_number++; // si habian 30 pegatinas, pasa al siguiente

        } while(pack.getStickers().size() >= 30);

        error = false;
        Sticker result = null;
        // With no sticker given, the first placeholder (flag 1) is reused first: the bitmap is
        // written over its image name and the flag is cleared. Only when no placeholder exists is
        // a new sticker created.
        if (sticker == null) {
            for (Sticker s : pack.getStickers()) {
                if (s.getPlaceholder() == 1) {
                    result = s;
                    break;
                }
            }
            if (result == null) {
                if (pack.getStickers().size() < 30) {
                    result = pack.createSticker(bitmap, activity, 0);
                } else
                    result = null;
            } else {
                Uri uri = StickerImageWriter.writeImage(bitmap, pack.getIdentifier(), result.getImageName(), activity);
                result.setImage(uri);
                result.setPlaceholder(0);
            }
        } else
            result = sticker;

        if (result != null) {
            // Pads the pack to three stickers with placeholders (flag 1) that point at the
            // launcher icon resource. A pack with one sticker gets two fillers, and a later
            // addSticker replaces them one at a time.
            if (pack.getStickers().size() < 3) {
                int fillCount = pack.getStickers().size();
                Uri uri = Uri.parse(new StringBuilder("android.resource://")
                        .append(activity.getResources().getResourcePackageName(R.mipmap.ic_launcher))
                        .append('/')
                        .append(activity.getResources().getResourceTypeName(R.mipmap.ic_launcher))
                        .append('/')
                        .append(activity.getResources().getResourceEntryName(R.mipmap.ic_launcher))
                        .toString());
                for (int i = fillCount; i < 3; i++)
                    if (pack.getStickers().size() < 30)
                        pack.addStickerFromUri(uri, activity, 1);
            }

            // The enable intent is sent whenever either app is missing the pack. Request code 200
            // comes back through the activity's onActivityResult.
            if (!isInstalledInBothApps(activity, pack)) { // SI NO aparece en WhatsApp, le metemos la opción en WhatsApp para que la podamos añadir a WhatsApp
                Intent whatsAppIntent = new Intent();
                whatsAppIntent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                whatsAppIntent.putExtra( "sticker_pack_id",pack.getIdentifier());
                whatsAppIntent.putExtra("sticker_pack_authority","com.braveno.stickers.whatsapp_api.StickerContentProvider");
                whatsAppIntent.putExtra("sticker_pack_name",pack.getName());
                try {
                    activity.startActivityForResult(whatsAppIntent, 200);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, activity.getString(R.string.error_adding_to_whastapp), Toast.LENGTH_LONG).show();
                    // If no activity handles the intent, the whole call returns null, even though
                    // the sticker was already written to the pack.
                    error = true;
                }
            }
        } else {
            if (pack.getStickers().size() >= 30) {    //if we did not create a new sticker and the limit of stickers is reached, notify the user
                Toast.makeText(activity, activity.getString(R.string.sticker_30), Toast.LENGTH_LONG).show();
            }
        }
        if (error)
            result = null;

        return result;
    }

    /**
     * Returns true only when both package checks report the pack. Any exception leaves the answer
     * false.
     */
    public static boolean isInstalledInBothApps(Context context, StickerPack pack) {

        String identifier = pack.getIdentifier();
        boolean isInstalledWhatsApp = false;

        boolean isInstalledWhatsAppB = false;
        try {
            isInstalledWhatsApp = PackageInstallChecker.isPackageInstalled(context, identifier, "com.whatsapp");
            isInstalledWhatsAppB = PackageInstallChecker.isPackageInstalled(context, identifier, "com.whatsapp.w4b");
        } catch (Exception e) {}
        return isInstalledWhatsApp && isInstalledWhatsAppB;
    }
}
