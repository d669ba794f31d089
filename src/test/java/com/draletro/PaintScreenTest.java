/*
 * Tests PaintScreen and holds helpers other test classes borrow. editor() writes fondo.png,
 * imagen.png and mascara.png into files/, and open() starts the activity visible. Child 0 of
 * paintBaseLayout is then the layer from fondo.png and child 1 the one from imagen.png. Tests
 * drive the editor through public handlers, touch events and dialogs, and read results from each
 * layer's displayBitmap through alpha() and getPixel. idle() awaits background work by sleeping
 * and advancing the main looper in 50 ms steps; find(), touch(), stroke() and tap() are also used
 * by the sticker and video tests.
 */
package com.draletro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braveno.ProjectsActivity;
import com.braveno.R;
import com.draletro.elements.PaintView;
import com.draletro.elements.StickerText;
import com.draletro.elements.StickerTextData;
import com.flask.colorpicker.ColorPickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppStart;
import sticker.packs.StickerPackRegistry;

/** The editor's jobs, on the images the other screens leave in files/ (fondo.png, mascara.png, imagen.png). */
@RunWith(RobolectricTestRunner.class)
public class PaintScreenTest {
    /**
     * The application context, used to place input files and to read preferences, the cache and
     * MediaStore.
     */
    final Context context = RuntimeEnvironment.getApplication();

    /** A photo of one colour, with a green "person" in its middle unless it is blue or white. */
    public static File image(File file, int color) throws Exception {
        // Blue and white images get a "person" of their own colour, so they are plain. In
        // editor(), fondo.png is blue and mascara.png white, while imagen.png is red with a green
        // person.
        return image(file, color, color != Color.BLUE && color != Color.WHITE ? Color.GREEN : color);
    }

    static File image(File file, int color, int person) throws Exception {
        // In this 40×60 bitmap the person fills x 10–30 and y 15–45, the middle half each way.
        // Pixel (20, 30) and fraction (0.5, 0.5) lie inside it, while fraction (0.1, 0.1) maps to
        // (4, 6), outside.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Paint paint = new Paint();
        paint.setColor(person);
        new Canvas(bitmap).drawRect(10, 15, 30, 45, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static void idle(int steps, BooleanSupplier done) throws Exception {
        // Each step sleeps 50 ms so worker threads can progress, then runs 50 ms of main-looper
        // time, stopping early once done holds. After the last step it just returns and leaves the
        // check to the caller. With () -> false it always runs every step, e.g. 20 steps ≈ 1 s.
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static PaintScreen editor(boolean cutOut) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        image(context.getFileStreamPath("fondo.png"), Color.BLUE);
        image(context.getFileStreamPath("imagen.png"), Color.RED);
        image(context.getFileStreamPath("mascara.png"), Color.WHITE);
        // The shouldProcessImage extra decides whether the opened photo is cut out when the editor
        // opens.
        return open(new Intent(context, PaintScreen.class).putExtra("shouldProcessImage", cutOut));
    }

    static PaintScreen open(Intent intent) throws Exception {
        // Write permission is granted before the activity starts, so it is already held when
        // checked.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PaintScreen screen = Robolectric.buildActivity(PaintScreen.class, intent).setup().visible().get();
        // Twenty steps, about one second, let the layers load before tests read them.
        idle(20, () -> false);
        return screen;
    }

    public static int alpha(PaintView layer, float x, float y) {
        // x and y are fractions of the shown bitmap, so 0.5 is its middle whatever its pixel size;
        // the products are truncated to ints.
        Bitmap shown = layer.displayBitmap;
        return Color.alpha(shown.getPixel((int) (x * shown.getWidth()), (int) (y * shown.getHeight())));
    }

    @Test
    public void opensWithBackgroundAndForegroundLayersAndItsHelpTips() throws Exception {
        PaintScreen screen = editor(false);
        // The latest popup window is the help tip, and it must be showing on opening.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(2, screen.paintBaseLayout.getChildCount());
        assertEquals(2, screen.imageItems.size());
        // (20, 30) lies inside the inputs' person rectangle, so layer 0 shows fondo.png's blue and
        // layer 1 imagen.png's green person.
        assertEquals(Color.BLUE, ((PaintView) screen.paintBaseLayout.getChildAt(0)).displayBitmap.getPixel(20, 30));
        assertEquals(Color.GREEN, ((PaintView) screen.paintBaseLayout.getChildAt(1)).displayBitmap.getPixel(20, 30));
    }

    @Test
    public void cutsOutThePersonOfTheOpenedPhoto() throws Exception {
        PaintScreen screen = editor(true);
        PaintView front = (PaintView) screen.paintBaseLayout.getChildAt(1);
        // The cut-out runs in the background. The wait ends when the corner outside the person
        // turns transparent, and the middle must stay opaque.
        idle(200, () -> alpha(front, 0.1f, 0.1f) == 0);
        assertEquals(0, alpha(front, 0.1f, 0.1f));
        assertEquals(255, alpha(front, 0.5f, 0.5f));
    }

    @Test
    public void addsPickedImagesAsCutOutAndPlainLayers() throws Exception {
        PaintScreen screen = editor(false);
        Uri picked = Uri.fromFile(image(new File(context.getCacheDir(), "picked.png"), Color.YELLOW));
        // Request code 2 adds the picked yellow photo as a new layer, which is then cut out around
        // its green person.
        screen.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
        PaintView cutOut = (PaintView) screen.paintBaseLayout.getChildAt(2);
        idle(200, () -> alpha(cutOut, 0.1f, 0.1f) == 0);
        assertEquals(0, alpha(cutOut, 0.1f, 0.1f));
        assertEquals(255, alpha(cutOut, 0.5f, 0.5f));

        // Request code 3 adds the same photo uncut: its corner stays opaque and the new layer
        // becomes selectedView.
        screen.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(picked));
        idle(20, () -> screen.paintBaseLayout.getChildCount() == 4);
        PaintView plain = (PaintView) screen.paintBaseLayout.getChildAt(3);
        assertEquals(255, alpha(plain, 0.1f, 0.1f));
        assertEquals(plain, screen.selectedView);
    }

    @Test
    public void addsATextBubbleWithItsFontColourAndBubble() throws Exception {
        PaintScreen screen = editor(false);
        screen.addTextClicked(null);
        ((EditText) screen.findViewById(R.id.TextEditor)).setText("Hola");
        Spinner fonts = screen.findViewById(R.id.spinnerFonts);
        // The font spinner holds 23 entries, and the one at position 5 must become the text's
        // typeface.
        assertEquals(23, fonts.getAdapter().getCount());
        fonts.setSelection(5);
        screen.colorTextEditor(null);
        idle(5, () -> false);
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
        // A down and up at half the width and 85% of the height picks a colour away from the
        // wheel's centre. The test then requires that colour to differ from StickerTextData's
        // default.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, wheel.getHeight() * 0.85f);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, wheel.getHeight() * 0.85f);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(5, () -> false);
        // onStepUpdated is called directly with burbuja2 and 1, the bubble the text must carry.
        screen.onStepUpdated(R.drawable.burbuja2, 1);
        screen.okpressedTextSelection(null);
        idle(10, () -> false);

        // The text is added as the third child of paintBaseLayout and becomes the selection.
        StickerText text = (StickerText) screen.paintBaseLayout.getChildAt(2);
        assertEquals(text, screen.selectedView);
        assertEquals("Hola", text.textData.texto);
        assertEquals(fonts.getAdapter().getItem(5).toString(), text.textData.typeface);
        assertEquals(wheel.getSelectedColor(), text.textData.textColor);
        assertTrue(text.textData.textColor != new StickerTextData().textColor);
        assertEquals(R.drawable.burbuja2, text.textData.burbujaSelected);
        assertNotNull(text.getDrawable());
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search in pre-order: the view itself is tested first, then each child
        // subtree in index order. It returns the first match, or null.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void touch(View view, int action, float x, float y) {
        // Down time 0, the current uptime as event time, and no meta state. The event is recycled
        // once dispatched, since obtain() takes it from a pool.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void stroke(View view, float fromX, float toX, float y) {
        // One down, one move straight to toX and one up, all at height y: a single straight drag.
        touch(view, MotionEvent.ACTION_DOWN, fromX, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, y);
        touch(view, MotionEvent.ACTION_UP, toX, y);
    }

    @Test
    public void erasesAndRestoresTheMaskWithUndoAndRedo() throws Exception {
        PaintScreen screen = editor(false);
        PaintView front = (PaintView) screen.paintBaseLayout.getChildAt(1);
        screen.selectLayer(front);
        screen.eraserFrenteSelected(screen.findViewById(R.id.eraserFrente));
        ((SeekBar) screen.findViewById(R.id.seekBarSizeBrush)).setProgress(100);
        // With the brush at its largest, one stroke across the middle clears a band there while
        // the top 10% stays opaque.
        float middle = front.getHeight() / 2f;
        stroke(front, 0, front.getWidth(), middle);
        assertTrue(alpha(front, 0.5f, 0.5f) < 16);
        assertEquals(255, alpha(front, 0.5f, 0.1f));

        screen.irAtras(null);
        // irAtras undoes the stroke and irAlante redoes it.
        assertEquals(255, alpha(front, 0.5f, 0.5f));
        screen.irAlante(null);
        assertTrue(alpha(front, 0.5f, 0.5f) < 16);
        // a stroke after undoing back to the start replaces the undone one, also for redo
        screen.irAtras(null);
        // The new stroke runs at 10% height. Undo then redo bring it back, not the undone middle
        // one.
        stroke(front, 0, front.getWidth(), front.getHeight() * 0.1f);
        screen.irAtras(null);
        screen.irAlante(null);
        assertTrue(alpha(front, 0.5f, 0.1f) < 16);
        assertEquals(255, alpha(front, 0.5f, 0.5f));

        // drawFrenteSelected switches from erasing to painting, and a stroke over the erased band
        // makes it nearly opaque again.
        screen.drawFrenteSelected(screen.findViewById(R.id.drawFrente));
        stroke(front, 0, front.getWidth(), middle);
        assertTrue(alpha(front, 0.5f, 0.5f) > 240);
    }

    /** Taps a control the user can see. */
    public static void tap(View control) {
        assertTrue(control.isShown());
        control.performClick();
    }

    static int[] pixels(Bitmap bitmap) {
        // The row stride equals the width, so the array holds the bitmap row by row.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void undoAfterACutOutShowsTheLayerAsBeforeTheStroke() throws Exception {
        PaintScreen screen = editor(true);
        PaintView front = (PaintView) screen.paintBaseLayout.getChildAt(1);
        idle(200, () -> alpha(front, 0.1f, 0.1f) == 0);
        // A snapshot taken after the cut-out and before the stroke; undo must restore these exact
        // pixels, not the uncut photo.
        int[] before = pixels(front.displayBitmap);
        tap(screen.findViewById(R.id.eraserFrente));
        ((SeekBar) screen.findViewById(R.id.seekBarSizeBrush)).setProgress(100);
        stroke(front, 0, front.getWidth(), front.getHeight() / 2f);
        assertTrue(alpha(front, 0.5f, 0.5f) < 16);
        tap(screen.findViewById(R.id.historicoAtras));
        assertArrayEquals(before, pixels(front.displayBitmap));
    }

    @Test
    public void adjustsTheColoursOfTheSelectedLayer() throws Exception {
        PaintScreen screen = editor(false);
        PaintView front = (PaintView) screen.paintBaseLayout.getChildAt(1);
        screen.selectLayer(front);
        screen.ajustesCliked(null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollsFilterBasic).getVisibility());
        ((SeekBar) screen.findViewById(R.id.seekBarBrillo)).setProgress(0);
        // Brightness at 0 darkens the green at (20, 30) once the filter is applied, while alpha
        // stays 255.
        idle(20, () -> front.displayBitmap.getPixel(20, 30) != Color.GREEN);
        int darker = front.displayBitmap.getPixel(20, 30);
        assertTrue(Color.green(darker) < 255);
        assertEquals(255, Color.alpha(darker));
    }

    @Test
    public void movesSelectsOrdersAndDeletesLayers() throws Exception {
        PaintScreen screen = editor(false);
        PaintView back = (PaintView) screen.paintBaseLayout.getChildAt(0);
        PaintView front = (PaintView) screen.paintBaseLayout.getChildAt(1);
        // In zoom mode, touches on the window select and drag layers.
        screen.zoomSelected(screen.findViewById(R.id.zoom));
        // a short tap selects the top layer under the finger
        screen.selectLayer(back);
        int[] at = new int[2];
        // Screen coordinates of front, so touches sent to the decor view land on its centre.
        front.getLocationOnScreen(at);
        View window = screen.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, at[0] + front.getWidth() / 2f, at[1] + front.getHeight() / 2f);
        touch(window, MotionEvent.ACTION_UP, at[0] + front.getWidth() / 2f, at[1] + front.getHeight() / 2f);
        assertEquals(front, screen.selectedView);
        float x = front.getTranslationX();
        // A drag from x 20 to 60 on the layout moves the selected layer to the right.
        stroke(screen.paintBaseLayout, 20, 60, 50);
        assertTrue(front.getTranslationX() > x);

        // elevationId orders the layers: elegidoToBack puts front below back, and elegidoToFront
        // puts it above.
        screen.elegidoToBack(null);
        assertTrue(front.elevationId < back.elevationId);
        screen.elegidoToFront(null);
        assertTrue(front.elevationId > back.elevationId);

        // borraElegido asks for confirmation. After the positive button, one layer remains both in
        // the layout and in imageItems.
        screen.borraElegido(null);
        idle(5, () -> false);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(5, () -> false);
        assertEquals(1, screen.paintBaseLayout.getChildCount());
        assertEquals(1, screen.imageItems.size());
    }

    @Test
    public void keepsOnlyTheFacesOrRemovesThem() throws Exception {
        // editor() writes all three inputs. imagen.png is then overwritten with a green photo
        // whose person rectangle is skin-coloured, and a new editor is opened on it.
        editor(false);
        int skin = Color.rgb(224, 172, 144);
        image(context.getFileStreamPath("imagen.png"), Color.GREEN, skin);
        PaintScreen screen = open(new Intent(context, PaintScreen.class).putExtra("shouldProcessImage", false));
        PaintView front = (PaintView) screen.paintBaseLayout.getChildAt(1);
        screen.selectLayer(front);
        screen.chooseFacesSelected(null);
        // After a short idle the faces dialog is the latest one. Its item 0 keeps only the faces,
        // and (0.1, 0.95) lies in the bottom-left corner, far from the block.
        idle(5, () -> false);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // the kept shape covers the face and the head around it, not the far corner
        idle(100, () -> alpha(front, 0.1f, 0.95f) == 0);
        assertEquals(0, alpha(front, 0.1f, 0.95f));
        assertEquals(255, alpha(front, 0.5f, 0.3f));

        screen.chooseFacesSelected(null);
        idle(5, () -> false);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Item 2 of the same dialog removes the faces, so the block's point (0.5, 0.3) turns
        // transparent.
        idle(100, () -> alpha(front, 0.5f, 0.3f) == 0);
        assertEquals(0, alpha(front, 0.5f, 0.3f));
    }

    @Test
    public void backClosesTheOpenPanelThenLeaves() throws Exception {
        PaintScreen screen = editor(false);
        screen.addTextClicked(null);
        // The first back closes the text panel and keeps the editor open; only the second back
        // finishes it.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.texteditorLayout).getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aProjectThatCantBeWrittenIsNotReportedSaved() throws Exception {
        PaintScreen screen = editor(false);
        // a file stands where the projects folder goes
        new File(context.getFilesDir(), "projects").createNewFile();
        screen.saveClicked(null);
        View progress = screen.findViewById(R.id.progresoOBJ);
        // The save ends when progresoOBJ is hidden, and the toast must report
        // error_processing_image.
        idle(100, () -> progress.getVisibility() == View.GONE);
        assertEquals(screen.getString(R.string.error_processing_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesAndLoadsAProject() throws Exception {
        PaintScreen screen = editor(false);
        screen.saveClicked(null);
        File projects = new File(context.getFilesDir(), "projects");
        // A saved project is a pair of files in files/projects, so two entries mean it has been
        // written.
        idle(100, () -> projects.list() != null && projects.list().length == 2);
        // With the input images deleted, the reopened editor can only get its layers from the
        // project.
        context.getFileStreamPath("fondo.png").delete();
        context.getFileStreamPath("imagen.png").delete();

        ProjectsActivity list = Robolectric.buildActivity(ProjectsActivity.class).setup().visible().get();
        idle(10, () -> false);
        RecyclerView shown = list.findViewById(R.id.recycler_view);
        tap(shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.horizontal_image_view));
        // the project is read while the ad's answer and layout come, as on a slow device
        PausedExecutorService reader = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(reader);
        PaintScreen loaded = open(Shadows.shadowOf(list).getNextStartedActivity());
        ShadowPausedAsyncTask.overrideExecutor(null);
        reader.runAll();
        idle(40, () -> false);
        assertEquals(2, loaded.paintBaseLayout.getChildCount());
        // Green at (20, 30) shows the foreground layer came back from the saved project.
        assertEquals(Color.GREEN, ((PaintView) loaded.paintBaseLayout.getChildAt(1)).displayBitmap.getPixel(20, 30));
    }

    @Test
    public void exportsAsStickerSharesAndSavesWithOrWithoutTheLogo() throws Exception {
        AppStart.forgetFileProviderRoots();
        PaintScreen screen = editor(false);
        SharedPreferences prefs = context.getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE);
        // Views tagged "logo" and "sinlogo" are passed as the clicked button, and the handler
        // chooses by tag.
        View logo = new View(screen);
        logo.setTag("logo");
        View noLogo = new View(screen);
        noLogo.setTag("sinlogo");

        // a share with the logo earns one coin, once per editor session
        screen.prepareShare();
        screen.shareOrShaveClickedFromButton(logo);
        screen.prepareShare();
        screen.shareOrShaveClickedFromButton(logo);
        // The balance under monedas starts at the default of 5 and reads 6 after two shares with
        // the logo.
        assertEquals(6, prefs.getInt("monedas", 5));
        Intent share = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared file is cache/images/salida.png, and it must be as wide as resultBitmap.
        Bitmap shared = BitmapFactory.decodeFile(new File(context.getCacheDir(), "images/salida.png").getPath());
        assertEquals(screen.resultBitmap.getWidth(), shared.getWidth());

        // a save without the logo spends one
        screen.prepareSave();
        screen.shareOrShaveClickedFromButton(noLogo);
        // Saving without the logo takes the balance from 6 back to 5.
        assertEquals(5, prefs.getInt("monedas", 5));
        Uri image;
        try (Cursor saved = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, null, null, null)) {
            // The first MediaStore image row is the saved export, and its decoded height must
            // equal resultBitmap's.
            saved.moveToFirst();
            image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getLong(0));
        }
        try (InputStream in = context.getContentResolver().openInputStream(image)) {
            assertEquals(screen.resultBitmap.getHeight(), BitmapFactory.decodeStream(in).getHeight());
        }

        screen.prepareSendToWhatsapp();
        screen.llevaImagenaSticker(null);
        // The export is done once sendToWhatsapp is no longer visible.
        idle(100, () -> screen.findViewById(R.id.sendToWhatsapp).getVisibility() != View.VISIBLE);
        // the new sticker, and placeholders up to the three a pack needs
        assertEquals(1, StickerPackRegistry.findPack("STICKERS_BRAVENO_PRUEBA_1").getStickers().stream().filter(s -> s.getPlaceholder() == 0).count());
    }

    @Test
    public void theSavePanelOpensTheCoinsPanelWithTheBalance() throws Exception {
        PaintScreen screen = editor(false);
        // Child 4 of barraEditor opens a list dialog, and item 2 of that list leads to the
        // getcoins control.
        tap(((ViewGroup) screen.findViewById(R.id.barraEditor)).getChildAt(4));
        ListView options = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, 2, 2);
        idle(20, () -> screen.findViewById(R.id.getcoins).isShown());
        tap(screen.findViewById(R.id.getcoins));
        assertTrue(screen.findViewById(R.id.getcoinsLayout).isShown());
        // The balance label must read coins_nowyouhave followed by 5, the untouched default.
        assertEquals(context.getString(R.string.coins_nowyouhave) + " 5", ((TextView) screen.findViewById(R.id.getcoins_saldo)).getText().toString());
    }
}
