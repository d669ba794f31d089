package f.l.b.a.e.l.t;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.iterable.BitmapUtils;

/**
 * The project's static helpers: sizes, icon tabs, the JSON cache, working folders and clean-ups.
 */
public class a_2 {

    // Las 30 pestañas de iconos, en orden fijo
    public static final String[] ICON_FRAGMENTS = {
            "AlasIconsFragment", "AmericaIconsFragment", "AnimalIconsFragment", "BackgroundIconsFragment",
            "CarIconsFragment", "EarIconsFragment", "EmoticonIconsFragment", "EyeIconsFragment",
            "FemaleFaceCutoutIconsFragment", "FemaleHairIconsFragment", "FireIconsFragment", "GlassesIconsFragment",
            "HatIconsFragment", "HeartIconsFragment", "HeroCloakIconsFragment", "InsectIconsFragment",
            "MaleFaceCutoutIconsFragment", "MaleHairIconsFragment", "MaskIconsFragment", "MotorcycleIconsFragment",
            "MustacheIconsFragment", "PartyIconsFragment", "PrisonIconsFragment", "RayosIconsFragment",
            "SkullIconsFragment", "SmokeIconsFragment", "SnoutIconsFragment", "SpotlightIconsFragment",
            "TransportIconsFragment", "WorldSitesIconsFragment"};

    /** dp to px with the screen's density. */
    public static float a(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /** Writes the screen size in pixels into size. */
    public static void a(Context context, Point size) {
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
    }

    /** Class name of icon tab i, 0..29. */
    public static String d(int i) {
        return "app.ui.fragments.icons." + ICON_FRAGMENTS[i];
    }

    /** The JSON cached for url under filesDir/folder, or null when there is none. */
    public static String a(String folder, String url, Context context) {
        File file = new File(new File(context.getFilesDir(), folder), BitmapUtils.toFileName(url));
        if (!file.exists()) {
            return null;
        }
        try {
            return a(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Caches json for url under filesDir/folder. */
    public static void a(String folder, String url, String json, Context context) {
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, BitmapUtils.toFileName(url)))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String a(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** Memory in use and the most the VM may take, as text. */
    public static String b() {
        Runtime runtime = Runtime.getRuntime();
        long used = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
        return used + " MB of " + runtime.maxMemory() / (1024 * 1024) + " MB";
    }

    /** Working folder for the camera's intermediate video files. */
    public static File f(Context context) {
        return context.getCacheDir();
    }

    /** Working folder of the recorded scene and its audio (filesDir/videotrim). */
    public static File g(Context context) {
        File dir = new File(context.getFilesDir(), "videotrim");
        dir.mkdirs();
        return dir;
    }

    /** Removes the shared export images (cacheDir/images). */
    public static void b(Context context) {
        deleteFiles(new File(context.getCacheDir(), "images"));
    }

    /** Removes the shared export videos (cacheDir/videosOut). */
    public static void c(Context context) {
        deleteFiles(new File(context.getCacheDir(), "videosOut"));
    }

    static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
