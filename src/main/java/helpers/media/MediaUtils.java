package helpers.media;

import android.content.Context;
import android.net.Uri;

import image.storage.StickerImageWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaUtils {

    /** Copies the WebP over the sticker image at target (its name in the pack folder) and returns that image's Uri. */
    public static Uri createStickerImage(File webp, String packId, Uri target, Context context) {
        File file = new File(StickerImageWriter.packDir(context, packId), target.getLastPathSegment());
        try (InputStream in = new FileInputStream(webp); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }
}
