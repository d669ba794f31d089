/*
 * Lets a screen pick a background or layer image, preview it and confirm it. An image arrives from
 * a local file, from a cached download, or by asking serviceService to fetch it; the reply is
 * meant for the serviceReceiver that registerActivityReceiver sets up with the same action string
 * that sendDownloadRequest puts in the "origen" extra. Loaded bitmaps go into currentBitmap and
 * are handed to ImageLoadTask, which writes fondoLastTmp.png off the UI thread and fills the
 * preview views; okpressedImageSelection then renames it to fondoLast.png and stores the
 * background type. requestToken ties each task to the latest request, so tasks started before it
 * return null and leave the views alone.
 */
package base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braveno.CameraActivity;
import com.braveno.MainActivity;
import com.braveno.R;
import com.vellarel.SplashActivity;
import com.draletro.PaintScreen;
import com.pestanyes.SerialItem;
import com.service.serviceReceiver;
import com.service.serviceService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import app.iterable.BitmapUtils;
import app.tooltip.Tooltip;
import app.ui.Toaster;

import org.json.JSONObject;

import tablayout.FileChooserActivity;
import helpers.AppHelpers;

public abstract class BaseActivity extends BasicActivity
{

    /**
     * Read by ImageLoadTask only when useUriSource is true; nothing in this class assigns it, so a
     * subclass must set it before such a task runs.
     */
    public Uri imageUri;

    public boolean isLoading = false;
    public boolean ready = true;
    /**
     * showImagePreview resets this to false, so a preview started there compresses currentBitmap
     * rather than decoding imageUri.
     */
    public boolean useUriSource = false;

    /**
     * Holds a copy made by loadCachedImage or loadImageFile; ImageLoadTask compresses this same
     * object and shows it in the preview.
     */
    public Bitmap currentBitmap = null;
    public serviceReceiver receiver = null;

    /**
     * 0 or 1, where 1 means spinner position 1 was chosen; saved as "tipoFondo" and passed to
     * closeActivity.
     */
    public int backgroundType = 0;
    public boolean hasPendingResult = false;
    public int lastIndex = -1;

    /**
     * okpressedImageSelection clears urlImageMini and uriPath on this item when it is called with
     * a null view, which is the auto-confirm path from ImageLoadTask.
     */
    public SerialItem selectedItem =   new SerialItem();

    // Token de la última carga pedida; las tareas con otro token se descartan
    public int requestToken = 0;


    /**
     * Must be paired with unregisterActivityReceiver. Subclasses other than the four tested here
     * get a filter with no action, so their receiver matches no broadcast.
     */
    public void registerActivityReceiver () {

        receiver = new serviceReceiver(this);
        IntentFilter ff = new IntentFilter();

        // These action strings match the "origen" extra chosen in sendDownloadRequest; both
        // branches must be kept in step or a reply will not match this filter.
        if ((this instanceof CameraActivity) || (this instanceof PaintScreen) || (this instanceof MainActivity)) {
            ff.addAction("origen_main_activity");
        } else if (this instanceof FileChooserActivity) {
            ff.addAction("origen_filechooser_activity");
        }

        // Only this app's own service sends these replies
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps are not delivered to it.
            registerReceiver(receiver, ff, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, ff);
        }
    }

    public void unregisterActivityReceiver () {

        // Unregistering a receiver that is not registered throws; catching it and nulling the
        // field makes a repeated call harmless.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends msg to the service with no "adj" extra.
     */
    public void requestDownload (String msg){
        sendDownloadRequest(msg, null);
    }


    /**
     * retorno is not used here; this base version just finishes the screen.
     */
    public void closeActivity (int retorno) {

        finish();

    }


    public void cancelpressedImageSelection (View v) {
        findViewById(R.id.imageprevioLayout).setVisibility(View.GONE);
    }

    /**
     * Switches from the indeterminate spinner to the percent bar. value is shown as text, so 42
     * sets the bar to 42 and the label to "42%". Each view is looked up with a null check because
     * not every layout has it.
     */
    public void updateProgress (int value) {

        if (findViewById(R.id.progreso_imagen_indeteminado) != null) {
            findViewById(R.id.progreso_imagen_indeteminado).setVisibility(View.GONE);
        }

        if (findViewById(R.id.progreso_imagen_layout) != null) {
            findViewById(R.id.progreso_imagen_layout).setVisibility(View.VISIBLE);
        }

        if (findViewById(R.id.progreso_imagen_ptg) != null) {

            ((ProgressBar) findViewById(R.id.progreso_imagen_ptg)).setProgress(value);
            ((TextView) findViewById(R.id.progreso_imagen_ptg_text)).setText("" + value + "%");
        }
    }


    /**
     * Called from the OK button or, with a null view, by ImageLoadTask when autoConfirm is set.
     * The temp file is promoted to fondoLast.png before the type is saved and the screen closes.
     */
    public void okpressedImageSelection (View v) {
        findViewById(R.id.imagepostLayout).setVisibility(View.GONE);
        findViewById(R.id.imageprevioLayout).setVisibility(View.GONE);
        renameCachedFile(this, "fondoLastTmp.png", "fondoLast.png");
        SharedPreferences.Editor editor = getSharedPreferences("BraveNoPrefs", MODE_PRIVATE).edit();
        // The spinner is only read when its layout is visible, which ImageLoadTask arranges only
        // in FileChooserActivity; otherwise backgroundType keeps its earlier value.
        if (findViewById(R.id.layoutTipoFondo).getVisibility() == View.VISIBLE) {
            Spinner spinnerFondo = findViewById(R.id.spinnerTipoFondo);
            backgroundType = 0;
            if (spinnerFondo.getSelectedItemPosition() == 1) {
                backgroundType = 1;
            }
        }
        editor.putInt("tipoFondo", backgroundType);
        // commit writes synchronously, so the value is stored before closeActivity finishes the
        // screen.
        editor.commit();

        if (v == null) {
            selectedItem.urlImageMini = null;
            selectedItem.uriPath = null;
        }
        closeActivity(backgroundType);
    }


    /**
     * Deletes plain files in the app's files directory, keeping names that start with "imagenes",
     * "fondoLast.png" or "inputImage.png"; subdirectories are left alone. fondoLastTmp.png does
     * not start with "fondoLast.png", so it is deleted.
     */
    public void clearPrivateCache () {

        try{
            File cacheFiles = getFilesDir();
            File[] lista = cacheFiles.listFiles();
            if (lista != null) {
                for (int i = 0;i < lista.length;i++) {

                    if (!lista[i].isDirectory()) {
                        if ((!lista[i].getName().startsWith("imagenes")) && (!lista[i].getName().startsWith("fondoLast.png")) && (!lista[i].getName().startsWith("inputImage.png")))
                            lista[i].delete();

                    }

                }
            }

            AppHelpers.deleteSharedImages(this);
            AppHelpers.deleteSharedVideos(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the current time in epoch milliseconds for hoursSinceLastSave.
     */
    public void saveCurrentTime () {
        Date now = new Date();
        SharedPreferences.Editor editor = getSharedPreferences("BraveNoPrefs", MODE_PRIVATE).edit();
        editor.putLong("fechaActual", now.getTime());
        editor.commit();
    }

    /**
     * Stores the current time in epoch milliseconds for hoursSinceVotePrompt.
     */
    public void saveVoteDisplayTime () {

        Date now = new Date();
        SharedPreferences.Editor editor = getSharedPreferences("BraveNoPrefs", MODE_PRIVATE).edit();
        editor.putLong("fechaMuestraVoto", now.getTime());
        editor.commit();
    }

    /**
     * Returns -1 when nothing was saved, since 0 is the default. Otherwise the result is whole
     * hours, truncated: a gap of 9,000,000 ms is 9000 s, 2.5 h, returned as 2. A clock set back
     * gives zero or a negative number.
     */
    public int hoursSinceLastSave () {
        long saved = getSharedPreferences("BraveNoPrefs", MODE_PRIVATE).getLong("fechaActual", 0);

        if (saved == 0) return -1;

        Date saveDate = new Date(saved);
        Date now = new Date();
        long difference = now.getTime() - saveDate.getTime();
        return (int) ((difference / 1000) / 3600f);
    }

    /**
     * Same computation as hoursSinceLastSave, on the vote-prompt timestamp.
     */
    public int hoursSinceVotePrompt () {
        long saved = getSharedPreferences("BraveNoPrefs", MODE_PRIVATE).getLong("fechaMuestraVoto", 0);

        if (saved == 0) return -1;

        Date saveDate = new Date(saved);
        Date now = new Date();
        long difference = now.getTime() - saveDate.getTime();
        return (int) ((difference / 1000) / 3600f);
    }

    /**
     * A null tooltip, a missing popup or one that is not showing is ignored.
     */
    public void dismissTooltip (Tooltip tooltip) {
        if (tooltip != null) {
            try {
                PopupWindow popup = tooltip.popupWindow;
                if (popup != null && popup.isShowing()) {
                    tooltip.popupWindow.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * useLocalFile picks between reading the Uri's path as a file and going through the cache or
     * the download service. When interstitialLoaded is true, the interstitial is shown after 500
     * ms and the image load follows in the same runnable; otherwise the load starts at once. The
     * Handler binds to the calling thread's looper, so this must run on a thread that has one.
     */
    public void prepareImage (final Context context, final Uri imagePath, final boolean useLocalFile) {
        try {

            if (interstitialLoaded) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run () {
                        interstitial.show();
                        interstitialLoaded = false;

                        if (useLocalFile) {
                            loadImageFile(context, new File(imagePath.getPath()),false);
                        } else {
                            loadImageFromActivity(context, imagePath);
                        }
                    }
                }, 500);

            } else {

                if (useLocalFile) {
                    loadImageFile(context, new File(imagePath.getPath()),false);
                } else {
                    loadImageFromActivity(context, imagePath);
                }


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new random token from 0 to 99 replaces requestToken so that tasks started for an earlier
     * image do nothing. A cached file named "temporal" plus the Uri's file name is reused;
     * otherwise the service is asked with "downloadimage" and the Uri string in "adj".
     */
    public final void loadImageFromActivity (final Context context, final Uri imagePath) {
        requestToken = (int) (Math.random() * 100);

        String cachename = "temporal" + BitmapUtils.toFileName(imagePath.toString());
        // getFileStreamPath resolves in the same files directory that openFileInput reads in
        // loadCachedImage.
        if (getFileStreamPath(cachename).exists()) {

            loadCachedImage(context, cachename,false);

        } else {
            sendDownloadRequest("downloadimage", imagePath.toString());
        }
    }


    /**
     * After 500 ms, shows the interstitial if one is loaded, takes a new token and reruns
     * ImageLoadTask without auto-confirm, using whatever currentBitmap, imageUri and useUriSource
     * already hold.
     */
    public void reloadPreview (final Activity activity) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run () {

                if (interstitialLoaded) {
                    interstitial.show();
                    interstitialLoaded = false;
                }

                requestToken = (int) (Math.random() * 100);
                ImageLoadTask imageLoadTask = new ImageLoadTask(activity, requestToken,false);
                imageLoadTask.execute();
            }
        }, 500);
    }


    /**
     * The angles 90 and 270 are passed to BitmapUtils.rotate swapped, 180 is passed as is, and any
     * other value returns the same bitmap object.
     */
    public Bitmap rotateBitmap (Bitmap myBitmap, int rotation)
            throws IOException {

        Bitmap resultado;

        switch (rotation) {
            case (90):
                resultado = BitmapUtils.rotate(myBitmap, 270);
                break;
            case (180):
                resultado = BitmapUtils.rotate(myBitmap, 180);
                break;
            case (270):
                resultado = BitmapUtils.rotate(myBitmap, 90);
                break;
            default:
                resultado = myBitmap;
        }

        return resultado;

    }

    /**
     * Inner class, so it reads the activity's requestToken, useUriSource, imageUri and
     * currentBitmap as they are when each phase runs.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Compared with requestToken both in the background and on the UI thread.
         */
        public int taskToken = 0;
        /**
         * When true, onPostExecute confirms the image at once by calling
         * okpressedImageSelection(null). loadCachedImage and loadImageFile pass their useLocalFile
         * argument here.
         */
        public boolean autoConfirm = false;
        public Context context;
        public ImageLoadTask (Context ctx, int token, boolean autoConfirm) {
            context = ctx;
            taskToken = token;
            this.autoConfirm = autoConfirm;
        }

        @Override
        protected void onPreExecute () {

        }

        @Override
        protected Bitmap doInBackground (Void... nothing) {

            Bitmap fichero = null;
            FileOutputStream stream  = null;

            // A task whose token is no longer current returns null without touching
            // fondoLastTmp.png.
            if (taskToken == requestToken) {

                try {
                    stream = openFileOutput("fondoLastTmp.png", Context.MODE_PRIVATE);


                    Point screenSize = new Point();

                    AppHelpers.getScreenSize(BaseActivity.this, screenSize);

                    // The screen's y goes into maxWidth and its x into maxHeight; decodeScaled
                    // then gets them as (maxHeight, maxWidth), that is x then y.
                    int maxWidth = screenSize.y;
                    int maxHeight = screenSize.x;

                    if (useUriSource) {
                        fichero = BitmapUtils.decodeScaled(false, context, imageUri, maxHeight, maxWidth);
                    } else {
                        fichero = currentBitmap;
                    }
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    fichero.compress(Bitmap.CompressFormat.PNG, 100, stream);

                } catch (Exception e) {
                    // A null result tells onPostExecute to leave the preview in its preparing
                    // state.
                    e.printStackTrace();
                    // The temp file was not written whole, so nothing is ready to be used.
                    fichero = null;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return fichero;


        }

        @Override
        protected void onPostExecute (Bitmap fichero) {

            // Checked again on the UI thread because a newer request may have started while the
            // background work ran.
            if (taskToken == requestToken) {

                ImageView imagepreviewImg = findViewById(R.id.imageprevio);

                // A null bitmap, from failure or a stale token, leaves the progress views as they
                // are.
                if (imagepreviewImg != null && fichero != null) {
                    imagepreviewImg.setImageBitmap(fichero);
                    imagepreviewImg.setVisibility(View.VISIBLE);

                    findViewById(R.id.progreso_imagen_indeteminado).setVisibility(View.GONE);
                    findViewById(R.id.progreso_imagen_layout).setVisibility(View.GONE);

                    findViewById(R.id.okbuttoimageprevio).setVisibility(View.VISIBLE);

                    // Only FileChooserActivity shows the background-type choice, and that
                    // visibility is what makes okpressedImageSelection read the spinner.
                    if (BaseActivity.this instanceof FileChooserActivity) {

                        findViewById(R.id.layoutTipoFondo).setVisibility(View.VISIBLE);
                    }

                    ((TextView) findViewById(R.id.textimageprevio)).setText(getResources().getString(R.string.imagereadytobeused));

                    if (autoConfirm) {
                        okpressedImageSelection(null);
                    }

                }
            }

        }

    }

    /**
     * A null name shows the check-connection toast. Decoding uses inScaled false, so the bitmap
     * keeps the file's pixel size. The task takes the current requestToken without renewing it, so
     * it stays valid for the request that led here.
     */
    public void loadCachedImage (final Context context, String fileName, boolean useLocalFile) {
        if (fileName != null) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;

            try {
                Bitmap bitma;
                try (InputStream in = getApplicationContext().openFileInput(fileName)) {
                    bitma = BitmapFactory.decodeStream(in, null, options);
                }

                ImageLoadTask imageLoadTask = new ImageLoadTask(context, requestToken,useLocalFile);


                // The decoded bitmap is copied into currentBitmap and the original is recycled
                // only when the copy is a distinct object. An unreadable file decodes to null, the
                // copy call throws, and the catch leaves the task unstarted.
                currentBitmap = bitma.copy(bitma.getConfig(), bitma.isMutable());
                if (bitma != currentBitmap)
                    bitma.recycle();
                imageLoadTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Toaster.show(this, getResources().getString(R.string.checkInternetConnection), Toast.LENGTH_LONG);

        }
    }

    /**
     * Same steps as loadCachedImage, reading from a File; a null file shows the same toast.
     */
    public void loadImageFile (final Context context, File fileToLoadFrom, boolean useLocalFile) {
        if (fileToLoadFrom != null) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;

            try {
                Bitmap bitma;
                try (InputStream in = new FileInputStream(fileToLoadFrom)) {
                    bitma = BitmapFactory.decodeStream(in, null, options);
                }

                ImageLoadTask imageLoadTask = new ImageLoadTask(context, requestToken, useLocalFile);


                currentBitmap = bitma.copy(bitma.getConfig(), bitma.isMutable());
                if (bitma != currentBitmap)
                    bitma.recycle();
                imageLoadTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Toaster.show(this, getResources().getString(R.string.checkInternetConnection), Toast.LENGTH_LONG);

        }
    }


    /**
     * Explicit intent to serviceService. The "origen" value is chosen with the same type tests as
     * registerActivityReceiver; other subclasses send none. msg travels as "msgConsentInput" and
     * adj is added only when it is not null.
     */
    public void sendDownloadRequest (String msg, String adj) {

        Intent download = new Intent();
        download.setClass(this, serviceService.class);

        if ((this instanceof CameraActivity) || (this instanceof PaintScreen) || (this instanceof MainActivity)) {

            download.putExtra("origen", "origen_main_activity");

        } else if (this instanceof FileChooserActivity) {

            download.putExtra("origen", "origen_filechooser_activity");
        }

        download.putExtra("msgConsentInput", msg);

        if (adj != null) {
            download.putExtra("adj", adj);
        }

        startService(download);
    }

    /**
     * Writes imagen.png when isImage is true and fondo.png otherwise, then opens PaintScreen. The
     * image mode also deletes fondo.png and writes a white mask of the same size as mascara.png,
     * while the background mode deletes imagen.png and mascara.png, so after a successful write
     * only one mode's files remain. A null Uri skips all writing but still opens PaintScreen.
     */
    public void saveBitmapAsync (final Activity ctx, final Uri resizeUri, final boolean isImage) {

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected void onPreExecute () {

            }

            @Override
            protected Bitmap doInBackground (Void... nothing) {

                FileOutputStream stream = null;
                String fileName = "imagen.png";
                if (!isImage) {
                    fileName = "fondo.png";
                }

                if (resizeUri != null) {
                    try {


                        stream = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);

                        Point screenSize = new Point();

                        AppHelpers.getScreenSize(ctx, screenSize);

                        int maxWidth = screenSize.y;
                        int maxHeight = screenSize.x;

                        // Scaled to the screen with the same swapped width and height as
                        // ImageLoadTask.
                        Bitmap imagenFichero = BitmapUtils.decodeScaled(false, ctx, resizeUri, maxHeight, maxWidth);

                        imagenFichero.compress(Bitmap.CompressFormat.PNG, 100, stream);

                        if (isImage) {
                            try {
                                File folder = getFilesDir();
                                new File(folder, "fondo.png").delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Creamos una máscara blanca del tamaño de la imagen

                            stream = ctx.openFileOutput("mascara.png", Context.MODE_PRIVATE);

                            // An ARGB_8888 bitmap erased to opaque white, matching the image's
                            // width and height.
                            Bitmap bitmapMascaraTransparente = Bitmap.createBitmap(imagenFichero.getWidth(), imagenFichero.getHeight(), Bitmap.Config.ARGB_8888);

                            bitmapMascaraTransparente.eraseColor(Color.WHITE);

                            bitmapMascaraTransparente.compress(Bitmap.CompressFormat.PNG, 100, stream);

                            bitmapMascaraTransparente.recycle();

                        } else {

                            try {
                                File folder = getFilesDir();
                                new File(folder, "imagen.png").delete();
                                new File(folder, "mascara.png").delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Written even when the Uri was null or the write failed.
                if (isImage) {

                    SharedPreferences.Editor editor = getSharedPreferences("BraveNoPrefs", MODE_PRIVATE).edit();

                    editor.putInt("cameraFuente", 0);
                    editor.commit();

                }

                return null;
            }

            @Override
            protected void onPostExecute (Bitmap param) {

                // ready is set here and not cleared anywhere in this class.
                ready = true;
                Intent drawing = new Intent(ctx, PaintScreen.class);

                if (isImage) {
                    drawing.putExtra("shouldProcessImage", true);
                }

                startActivity(drawing);

                // The test is on ctx but finish() ends this activity, so it only closes when this
                // activity was passed in as a SplashActivity.
                if (ctx instanceof SplashActivity) {

                    finish();
                }

            }
        }.execute((Void) null, null, null);


    }



    /**
     * An existing target is deleted first so the result does not depend on whether renameTo
     * overwrites. If the source is missing, the old target is still deleted and nothing replaces
     * it; the rename result is not checked.
     */
    public void renameCachedFile (Context ctx, String source, String target) {

        File fileFrom = ctx.getFileStreamPath(source);

        File fileTo = new File(fileFrom.getParent(), target);

        if (fileTo.exists()) {
            ctx.deleteFile(target);
        }

        fileFrom.renameTo(fileTo);
    }

    /**
     * Output width is fixed at 200 and height keeps the aspect ratio, rounded down to even. For a
     * 1080x1920 input the factor is 1.778, giving 355.5, cut to 355, then 354, so the file is
     * 200x354. The local currentBitmap hides the field of the same name.
     */
    public void scaleImageToFile(String cachePathFile,String outputPath) throws Exception {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        FileInputStream fileInput = new FileInputStream(new File(cachePathFile));
        Bitmap currentBitmap = BitmapFactory.decodeStream(fileInput, null, options);
        int maxDim = 200;
        float ratio = maxDim;

        float factor = (float) currentBitmap.getHeight() / currentBitmap.getWidth();

        float newHeight = factor * ratio;

        int newHeightint = (int) newHeight;

        // Odd heights lose one pixel so the height is always even.
        if (newHeightint%2 == 1) {
            newHeightint = newHeightint - 1;
        }

        Bitmap sampleBitmap = Bitmap.createScaledBitmap(currentBitmap, (int) ratio, newHeightint,
                false);

        File newFile = new File(outputPath);
        try {
            FileOutputStream out = new FileOutputStream(newFile);
            sampleBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            currentBitmap.recycle();
            sampleBitmap.recycle();
        } catch (Exception e) {

        }
    }

    /**
     * Switches the screen to the preview: shows the zoom view, hides the background list, shows
     * the preparing state and sets up the source link. Layers of the user's own are marked by the
     * "OWNLAYER" prefix and get a delete button instead of a link. Every third call by contador
     * loads an interstitial first if none is loaded, then the image is prepared and the counter
     * advances.
     */
    public void showImagePreview (Context ctx, Uri path, final String urlLink, boolean useLocalFile) {


        if (findViewById(R.id.zoom) != null) {

            findViewById(R.id.zoom).setVisibility(View.VISIBLE);
        }

        if (findViewById(R.id.imagenesFondo) != null) {
            findViewById(R.id.imagenesFondo).setVisibility(View.GONE);
        }


        if (findViewById(R.id.closeImagenesFondoButton) != null) {
            findViewById(R.id.closeImagenesFondoButton).setVisibility(View.GONE);
        }


        if (this instanceof PaintScreen) {
            ((PaintScreen) this).setLayerButtonsVisibility(View.VISIBLE);
        }


        useUriSource = false;

        findViewById(R.id.imageprevioLayout).setVisibility(View.VISIBLE);


        ImageView linkToSource = findViewById(R.id.linkToSource);

        if (urlLink != null) {
            // The logo is picked by substring before the prefix test, so an own-layer string also
            // gets a logo even though the link is then hidden.
            if (urlLink.contains("pixabay")) {
                linkToSource.setImageResource(R.drawable.logopixabay);
            } else if (urlLink.contains("pngtree")) {
                linkToSource.setImageResource(R.drawable.logopngtree);
            } else {
                linkToSource.setImageResource(R.drawable.linktosources);
            }

            if (urlLink.startsWith("OWNLAYER")) {
                linkToSource.setVisibility(View.GONE);
                findViewById(R.id.deleteLayer).setVisibility(View.VISIBLE);

                // Every "OWNLAYER::" is removed, so "OWNLAYER::capa3" becomes "capa3"; a value
                // with the prefix but no "::" keeps its full text. The name is set as the tag on
                // both the OK and delete buttons.
                String nombreCapa = urlLink.replace("OWNLAYER::", "");
                findViewById(R.id.okbuttoimageprevio).setTag(nombreCapa);
                findViewById(R.id.deleteLayer).setTag(nombreCapa);

            } else {
                // Tags are cleared to "" so that neither button carries a layer name left from an
                // earlier own-layer preview.
                findViewById(R.id.deleteLayer).setVisibility(View.GONE);
                findViewById(R.id.deleteLayer).setTag("");
                findViewById(R.id.okbuttoimageprevio).setTag("");

                linkToSource.setVisibility(View.VISIBLE);
                linkToSource.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {

                        try {

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse(urlLink));
                            // Any failure, including no app able to open the URL, shows a toast
                            // naming the link instead.
                            startActivity(intent);
                        } catch (Exception e) {
                            Toaster.show(BaseActivity.this, "Error opening " + urlLink, Toast.LENGTH_LONG);
                        }
                    }
                });
            }

        } else {

            linkToSource.setVisibility(View.GONE);
        }


        findViewById(R.id.imageprevio).setVisibility(View.GONE);
        findViewById(R.id.okbuttoimageprevio).setVisibility(View.GONE);
        findViewById(R.id.progreso_imagen_indeteminado).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.textimageprevio)).setText(getResources().getString(R.string.preparingimage));
        // Calls 0, 3, 6 and so on also start loading an interstitial when none is loaded; both
        // branches then prepare the image the same way.
        if (contador % 3 == 0) {

            if (!interstitialLoaded) {
                loadInterstitial(ctx, false);
            }

            prepareImage(ctx, path,useLocalFile);

        } else {

            prepareImage(ctx, path,useLocalFile);

        }

        incrementCounter();
    }

    /**
     * Subclasses must implement it; nothing in this class calls it.
     */
    public abstract void onStepUpdated (Integer step, int status);

    /**
     * Subclasses must implement it; nothing in this class calls it.
     */
    public abstract void onDownloadRequested (String origen, Context ctx, Uri uri, int index, String title, JSONObject obj, String parametro, int numeropaso, boolean essaved);
}
