package helpers.media;

import android.content.Context;
import android.net.Uri;

import image.storage.StickerImageWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class MediaUtils {

    /** Copies the WebP over the sticker image at target (its name in the pack folder) and returns that image's Uri. */
    public static Uri createStickerImage(File webp, String packId, Uri target, Context context) {
        File file = new File(StickerImageWriter.packDir(context, packId), target.getLastPathSegment());
        try {
            StickerImageWriter.writeStream(new FileInputStream(webp), packId, file.getName(), context);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }
}
