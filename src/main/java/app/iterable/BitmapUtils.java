package app.iterable;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Image helpers (decode, rotate, sticker format), file names, label text and the coins bookkeeping
 * ("monedas", 5 to start with): an export with the logo earns a coin per share, one without it spends one.
 */
public class BitmapUtils {

    /**
     * Decodes the image at uri so it fits maxWidth x maxHeight, keeping its aspect ratio. With mutable
     * the result can be drawn on.
     */
    public static Bitmap decodeScaled(boolean mutable, Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inMutable = mutable;
        Bitmap decoded;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            throw new IOException("Not an image: " + uri);
        }
        float scale = Math.min(maxWidth / (float) decoded.getWidth(), maxHeight / (float) decoded.getHeight());
        if (scale >= 1f) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * scale)),
                Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return mutable && !scaled.isMutable() ? scaled.copy(Bitmap.Config.ARGB_8888, true) : scaled;
    }

    /** The bitmap turned by degrees clockwise. */
    public static Bitmap rotate(Bitmap source, int degrees) {
        if (degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /** The image fitted and centred in a transparent 512x512 square, as WhatsApp stickers must be. */
    public static Bitmap toStickerFormat(Bitmap source) {
        Bitmap sticker = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        float scale = Math.min(512f / source.getWidth(), 512f / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((512 - source.getWidth() * scale) / 2f, (512 - source.getHeight() * scale) / 2f);
        new Canvas(sticker).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return sticker;
    }

    /** A stable file name for a path or URL: the hex MD5 of its text. */
    public static String toFileName(String path) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(path.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Number of saved project images (files/projects, less the .obj project data). */
    public static int countProjectImages(Context context) {
        File[] files = new File(context.getFilesDir(), "projects").listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().endsWith(".obj")) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Label text made safe to place inside HTML. */
    public static String formatText(String text) {
        return encode(text);
    }

    public static String encode(String text) {
        return TextUtils.htmlEncode(text);
    }

    /** An export with the logo: each new share earns one coin. */
    public static void recordShare(Context context, int shareId) {
        SharedPreferences prefs = context.getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE);
        if (prefs.getInt("ultimoCompartido", -1) == shareId) {
            return;
        }
        prefs.edit().putInt("ultimoCompartido", shareId).putInt("monedas", prefs.getInt("monedas", 5) + 1).commit();
    }

    /** An export without the logo spends coins, down to none. */
    public static void recordExport(Context context, int coins) {
        SharedPreferences prefs = context.getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE);
        prefs.edit().putInt("monedas", Math.max(0, prefs.getInt("monedas", 5) - coins)).commit();
    }
}
