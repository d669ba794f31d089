package image.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes sticker images as WebP into the pack's private folder, files/<packId>/<name>.
 */
public class StickerImageWriter {

    public static File packDir(Context context, String packId) {
        File dir = new File(context.getFilesDir(), packId);
        dir.mkdirs();
        return dir;
    }

    /** The image's file Uri, or null when it could not be written. */
    public static Uri writeImage(Bitmap bitmap, String packId, String name, Context context) {
        File file = new File(packDir(context, packId), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.WEBP, 90, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes the stream as it is (a ready WebP) and closes it; the image's file Uri, or null when it could not be written. */
    public static Uri writeStream(InputStream in, String packId, String name, Context context) {
        File file = new File(packDir(context, packId), name);
        try (InputStream is = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
