package helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.renderscript.RenderScript;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.draletro.PaintScreen;
import com.draletro.elements.PaintView;
import com.draletro.elements.StickerText;
import com.draletro.elements.serialize.Element;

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
public class AppHelpers {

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
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /** Writes the screen size in pixels into size. */
    public static void getScreenSize(Context context, Point size) {
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
    }

    /** Class name of icon tab i, 0..29. */
    public static String iconFragmentClassName(int i) {
        return "app.ui.fragments.icons." + ICON_FRAGMENTS[i];
    }

    /** The JSON cached for url under filesDir/folder, or null when there is none. */
    public static String readCachedJson(String folder, String url, Context context) {
        File file = new File(new File(context.getFilesDir(), folder), BitmapUtils.toFileName(url));
        if (!file.exists()) {
            return null;
        }
        try {
            return readText(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Caches json for url under filesDir/folder. */
    public static void cacheJson(String folder, String url, String json, Context context) {
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, BitmapUtils.toFileName(url)))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String readText(InputStream in) throws IOException {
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
    public static String memoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        long used = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
        return used + " MB of " + runtime.maxMemory() / (1024 * 1024) + " MB";
    }

    /** Working folder for the camera's intermediate video files. */
    public static File cameraWorkDir(Context context) {
        return context.getCacheDir();
    }

    /** Working folder of the recorded scene and its audio (filesDir/videotrim). */
    public static File videoTrimDir(Context context) {
        File dir = new File(context.getFilesDir(), "videotrim");
        dir.mkdirs();
        return dir;
    }

    /** Removes the shared export images (cacheDir/images). */
    public static void deleteSharedImages(Context context) {
        deleteFiles(new File(context.getCacheDir(), "images"));
    }

    /** Removes the shared export videos (cacheDir/videosOut). */
    public static void deleteSharedVideos(Context context) {
        deleteFiles(new File(context.getCacheDir(), "videosOut"));
    }

    /**
     * Rebuilds a saved layer on the editor's canvas and returns it. With restoreTransform the layer goes
     * back where it was saved (a project); without, it is fitted as a new layer (a saved layer).
     */
    public static PaintView restoreLayer(PaintScreen screen, RenderScript renderScript, Element element, boolean restoreTransform) {
        PaintView layer;
        if (element.tipoElement == 1) {
            StickerText text = new StickerText(screen);
            text.setPaintScreen(screen);
            text.textData = element.textData;
            text.displayBitmap = element.salidaConMascaraAplicada;
            text.setImageBitmap(text.displayBitmap);
            text.setBackgroundResource(text.textData.burbujaSelected);
            layer = text;
        } else {
            if (element.mBitmapFrente == null) {
                return null;
            }
            layer = new PaintView(screen);
            layer.setPaintScreen(screen);
            // The saved front already shows its colour settings; an untouched copy, when kept, is
            // adjusted again instead
            Bitmap original = element.mBitmapFrenteColorOriginal;
            Bitmap front = original != null ? original : element.mBitmapFrente;
            int width = front.getWidth();
            int height = front.getHeight();
            Bitmap mask = element.mBitmapMascara;
            if (mask == null) {
                mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mask.eraseColor(Color.WHITE);
            }
            if (original != null) {
                layer.originalColorBitmap = original.copy(Bitmap.Config.ARGB_8888, false);
            }
            layer.setImageBitmapMascarayFrent(renderScript, mask, front, front, width, height);
            layer.convolver.vignette = element.seekBarVignetteProgress;
            layer.convolver.contrast = element.seekBarContrastProgress;
            layer.convolver.brightness = element.seekBarBrilloProgress;
            layer.convolver.hue = element.seekBarHueProgress;
            layer.convolver.saturation = element.seekBarSaturationProgress;
            layer.convolver.temperature = element.seekBarTemperatureProgress;
            layer.convolver.tint = element.seekBarTintProgress;
            if (original != null) {
                screen.applyConvolver(layer);
            } else {
                layer.redrawCanvas();
            }
        }
        layer.locked = element.esFotoConPersonas;
        layer.elevationId = element.id;
        screen.addLayerToCanvas(layer, new FrameLayout.LayoutParams(element.width, element.height), !restoreTransform, false);
        if (restoreTransform) {
            layer.baseTranslationX = element.translationBaseX;
            layer.baseTranslationY = element.translationBaseY;
            layer.baseRotation = element.rotationBase;
            layer.baseScaleX = element.scaleBaseX;
            layer.baseScaleY = element.scaleBaseY;
            layer.setTranslationX(element.translationBaseX);
            layer.setTranslationY(element.translationBaseY);
            layer.setRotation(element.rotationBase);
            layer.setScaleX(element.scaleBaseX);
            layer.setScaleY(element.scaleBaseY);
        }
        return layer;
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
