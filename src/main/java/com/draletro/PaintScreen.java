/*
 * Hosts an image editor that stacks PaintView and other PaintingView layers inside
 * paintBaseLayout. Users move, scale and rotate the selected layer, paint its mask, tune colour
 * filters with seek bars, add text, stickers, files and saved layers, then flatten the canvas to
 * share it, save it or turn it into a sticker. onCreate leads to initScreen, which reads
 * fondo.png, mascara.png and imagen.png from private storage into setupImages; setupImages builds
 * the starting layers and installs the gesture handler. Ad layout changes reach
 * adjustLayoutForAds, which sizes the canvas and can start loadProject. The export panels need
 * renderResultBitmap to fill resultBitmap first; shareOrShaveClickedFromButton then derives
 * outputBitmap from it and frees that bitmap once the save or share is done.
 */
package com.draletro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ads.AdRequestFactory;
import app.camera2.BlurHelper;
import app.camera2.Convolver;
import sticker.packs.StickerBookSaver;
import sticker.packs.StickerPackManager;
import sticker.packs.StickerPackRegistry;
import app.gallery.ImageItem;
import app.gallery.ImageSpinnerAdapter;
import app.install.ModuleInstaller;
import app.painting.effects.FaceEffectApplier;
import app.painting.effects.ProjectSaveTask;
import app.painting.effects.RenderScriptHolder;
import app.painting.effects.TooltipInitTask;
import app.shadow.font.FontOption;
import app.shadow.font.FontStyle;
import app.task.ProgressTask;
import app.tooltip.Tooltip;
import app.ui.fragments.BackgroundSearchFragment;
import app.ui.fragments.BackgroundsFragment;
import app.ui.fragments.ImageGalleryFragment;
import app.ui.fragments.PaintMiscellaneousFragment;
import app.ui.fragments.SavedLayersFragment;
import app.ui.pager.TabsPagerAdapter;
import app.ui.NamedValue;
import app.ui.RandomStringGenerator;
import base.BasicActivity;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.MobileAds;
import com.braveno.BaseForAllActivity;
import com.braveno.FileExtractor;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.draletro.elements.PaintView;
import com.draletro.elements.PaintingView;
import com.draletro.elements.Sticker;
import com.draletro.elements.StickerText;
import com.draletro.elements.serialize.ContainerElements;
import com.draletro.elements.serialize.Element;

import app.ui.Toaster;
import app.iterable.BitmapUtils;
import app.throttle.ClickThrottle;
import app.spinner.SpinnerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;
import helpers.AppHelpers;

/**
 * One activity instance owns every layer, panel and export buffer. Callbacks from pickers and
 * fragments (onDownloadRequested, onStepUpdated, okpressedImageSelection) come back into the same
 * selection and panel state that the button handlers use.
 */
public class PaintScreen extends BaseForAllActivity implements ImageGalleryFragment.OnFragmentInteractionListener {

    // touch modes of the base layout
    private static final int NONE = 0;
    /**
     * One finger down with touch enabled: ACTION_MOVE translates the selection by the offset from
     * start.
     */
    private static final int DRAG = 1;
    /**
     * Only ACTION_MOVE checks for this mode. There it becomes DRAG or ZOOM depending on whether
     * the finger spacing changed by more than 5 px.
     */
    private static final int PINCH_START = 2;
    /**
     * Two fingers at least 10 px apart: ACTION_MOVE scales the selection by newDist / oldDist and
     * rotates it by the change in angle between the fingers.
     */
    private static final int ZOOM = 3;

    /**
     * The flattened picture of paintBaseLayout made by renderResultBitmap. Each render recycles
     * the previous one, and releaseResources recycles it and sets it to null. Every export path
     * reads it, so it must be rendered before a share, save or sticker panel is used.
     */
    public Bitmap resultBitmap;
    public BlurHelper blurHelper;
    public Context context;
    public Paint brushPaint;
    public FrameLayout paintBaseLayout;
    public PagerAdapter fondosAdapter;
    public ZoomView zoomView;
    public PagerAdapter emojisAdapter;
    public LinearLayout brushSizeLayout;
    public PagerAdapter burbujasAdapter;
    public PagerAdapter capasAdapter;
    public StickerText editingText;
    public ImageSpinnerAdapter imageAdapter;
    public PaintView mainView;
    /**
     * Finger spacing at the latest two-finger move, compared with oldDist to get the pinch scale.
     */
    public float newDist;
    public float lastScale;
    public Tooltip tooltipMain;
    public Tooltip tooltipSecond;
    public Tooltip tooltipThird;
    public Tooltip tooltipFourth;
    public Tooltip chooseFacesTooltip;
    public Tooltip tooltipFifth;
    public Tooltip layerDownTooltip;
    public Tooltip layerUpTooltip;
    /**
     * Event time of the last ACTION_DOWN. handleTapSelection subtracts it from the ACTION_UP time
     * to tell a tap from a drag.
     */
    public long lastTouchTime;
    public Paint highlightPaint = null;
    /**
     * The layer that the tools, filters, undo and redo and the layer-order buttons act on.
     * selectLayer(null) clears the borders but leaves this value unchanged.
     */
    public PaintingView selectedView = null;
    /**
     * Spinner thumbnails, one per layer added through addLayerToCanvas when the layer had a live
     * display bitmap. removeLayer and selectLayer find an entry by comparing the layer reference.
     */
    public final ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
    public Paint bitmapPaint = null;
    /**
     * One of NONE, DRAG, PINCH_START or ZOOM. It is reset to NONE whenever a finger lifts, so
     * after a pinch the remaining finger does nothing until a new ACTION_DOWN.
     */
    public int touchMode;
    /**
     * Gesture anchor point. Drag translation is always measured from here, not from the previous
     * move event.
     */
    public PointF start;
    public PointF center;
    /**
     * Finger spacing when the second finger went down. It starts at 1 so a ratio taken before any
     * pinch cannot divide by zero.
     */
    public float oldDist;
    public float defaultScale;
    /**
     * Turned off by the draw and eraser tools so the base layout's touch listener ignores move,
     * pinch and tap selection. zoomSelected turns it back on.
     */
    public boolean touchEnabled;
    /**
     * Brush size in view pixels. updateBrushPaint converts it to layer bitmap pixels.
     */
    public int brushSize;
    public int blurRadius;
    public RelativeLayout scrollsFilterLayout;
    /**
     * Random value from 0 to 9999, chosen once per initScreen and passed to
     * BitmapUtils.recordShare when a logo image is shared.
     */
    public int shareRequestId;
    /**
     * Read once in initScreen from the "showAyuda" preference. It decides whether the first
     * tooltips are posted and whether hidden layer tools become INVISIBLE or GONE.
     */
    public boolean showTooltips;
    /**
     * Records which add action was started: 1 file, 2 text, 3 addFondoClicked, 4 emoticon, 5 saved
     * layer. cargarFicheroImagen reads it and shows the layer-order tooltip when it is 3.
     */
    public int pendingInsertType;
    /**
     * True when the launching intent asked for a saved project. adjustLayoutForAds then sizes the
     * canvas only once and starts loadProject.
     */
    public boolean loadingProject;
    public boolean projectLoadPending;
    /**
     * Project name without the ".obj" extension. An empty or null name makes saveProject generate
     * a random one, so a save never overwrites an unnamed project.
     */
    public String projectFileName;
    public boolean shouldProcessImage;
    public boolean fontPanelInitialized;
    public int textColor;
    /**
     * Drawable used as the speech bubble behind text layers. It is changed by onStepUpdated and
     * copied into each text layer by applyEditorToText.
     */
    public int bubbleResId;
    /**
     * Pixel size of the starting image, or half the screen when there is none. It stays -1 until
     * setupImages runs.
     */
    public int baseWidth;
    public int baseHeight;
    public boolean buildingDrawingCache;
    /**
     * Rotated or copied version of resultBitmap that the save, share and sticker paths write out.
     * After use it is recycled and set to null whenever it is a separate bitmap from resultBitmap.
     */
    public Bitmap outputBitmap;
    /**
     * Request codes that tell the two image-picker results apart in onActivityResult. A picked
     * file becomes an extracted sticker layer; a picked image goes through cargarFicheroImagen.
     */
    public int pickFileRequestCode;
    public int pickImageRequestCode;
    /**
     * Set by loadProject before its task runs, so repeated ad height changes cannot start a second
     * project load.
     */
    public boolean projectLoadStarted;
    /**
     * One RenderScript context, created in initScreen and shared by every layer's allocations,
     * each Convolver and the BlurHelper.
     */
    public RenderScript renderScript;
    /**
     * Total clockwise rotation of the export preview. Each rotate tap adds 90 and it is never
     * wrapped, so four taps give 360, which the Matrix treats like 0. Each time a preview panel
     * opens it is set back to 0.
     */
    public int rotationDegrees;
    /**
     * The PaintView made from the fondo image in setupImages. adjustLayoutForAds uses its measured
     * size, swapping width and height when its baseRotation is not 0.
     */
    public PaintView layoutCapaPadre;
    /**
     * Starts at -99 so the first real ad height, 0 included, never equals it and always triggers a
     * layout pass.
     */
    public float lastAdsHeight;
    /**
     * Height divided by width of the starting image, for example 2.0 for 1000×2000.
     * adjustLayoutForAds uses it to turn the available height into a canvas width.
     */
    public float aspectRatioFondo;
    public boolean chooseFacesTooltipRequested;
    // A layer kept out of painting; none unless set
    public PaintingView lockedView = null;
    public boolean dialogOptionPicked;
    /**
     * Makes postChooseFacesTooltip schedule the retry loop at most once for the life of the
     * activity.
     */
    public boolean chooseFacesTooltipPosted;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * activity. The tooltip retry runnable runs there.
     */
    public Handler uiHandler;
    public int tooltipRetryCount;
    /**
     * Keeps waiting for the chooseFaces button to become visible. The counter goes up before the
     * check and reposts happen only while it is below 10, so there are at most 10 runs about 100
     * ms apart. The counter is never reset.
     */
    public Runnable tooltipRunnable;

    public PaintScreen() {
        new Matrix();
        new Matrix();
        touchMode = NONE;
        start = new PointF();
        center = new PointF();
        oldDist = 1.0f;
        defaultScale = 50.0f;
        touchEnabled = true;
        brushSize = 33;
        blurRadius = 30;
        scrollsFilterLayout = null;
        shareRequestId = 0;
        showTooltips = true;
        pendingInsertType = 0;
        loadingProject = false;
        projectLoadPending = false;
        projectFileName = "";
        shouldProcessImage = false;
        fontPanelInitialized = false;
        textColor = Color.RED;
        bubbleResId = com.braveno.R.drawable.burbuja1;
        baseWidth = -1;
        baseHeight = -1;
        buildingDrawingCache = false;
        outputBitmap = null;
        pickFileRequestCode = 2;
        pickImageRequestCode = 3;
        projectLoadStarted = false;
        renderScript = null;
        rotationDegrees = 0;
        layoutCapaPadre = null;
        lastAdsHeight = -99.0f;
        aspectRatioFondo = 1.0f;
        chooseFacesTooltipRequested = false;
        chooseFacesTooltipPosted = false;
        uiHandler = new Handler();
        tooltipRetryCount = 0;
        tooltipRunnable = new Runnable() {
            @Override
            public void run() {
                tooltipRetryCount++;

                ImageButton elegido = findViewById(com.braveno.R.id.chooseFaces);

                if (elegido != null && elegido.getVisibility() == View.VISIBLE) {
                    // The preference is read again at run time, so turning help off between
                    // scheduling and running stops the tooltip.
                    if (getSharedPreferences("BraveNoPrefs", Activity.MODE_PRIVATE).getBoolean("showAyuda", true)) {
                        chooseFacesTooltip = new Tooltip(PaintScreen.this, 1, getResources().getString(com.braveno.R.string.tooltip_chooseFaces));
                        chooseFacesTooltip.show(elegido, 2, false);
                    }
                } else {
                    // Example: at the tenth run the count reaches 10 and the runnable stops
                    // reposting even if the button never became visible.
                    if (tooltipRetryCount < 10) {
                        uiHandler.postDelayed(tooltipRunnable, 100L);
                    }
                }
            }
        };
    }

    /**
     * Static entry point so code holding only a screen reference can re-scale the brush for a
     * layer. It does the same as updateBrushPaint.
     */
    public static void applyBrushPaint(PaintScreen screen, PaintingView view) {
        screen.updateBrushPaint(view);
    }

    /**
     * Static wrapper around applyLayerOrder, for code holding only a screen reference.
     */
    public static void refreshLayerOrder(PaintScreen screen) {
        screen.applyLayerOrder();
    }

    /**
     * Requires brushPaint from bindViews, which setupImages calls on every branch before
     * initScreen gets here. Black is the eraser colour; drawFrenteSelected switches to white.
     */
    public void initBrushPaint() {
        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setColor(Color.BLACK);
        brushPaint.setStyle(Paint.Style.FILL);
        // Sizes the stroke for whatever layer is selected at startup. With no PaintView selected,
        // updateBrushPaint leaves the paint unchanged.
        updateBrushPaint(selectedView);
    }

    /**
     * Flattens all visible layers into a fresh resultBitmap. Layers that are not active show their
     * mask bitmap during the capture and their display bitmap afterwards. buildingDrawingCache is
     * true for the whole capture.
     */
    public final void renderResultBitmap() {
        buildingDrawingCache = true;
        for (int i = 0; i < paintBaseLayout.getChildCount(); i++) {
            final View child = paintBaseLayout.getChildAt(i);

            if (child instanceof PaintView) {
                final PaintView layer = ((PaintView) child);

                if (!layer.active) {
                    layer.showMaskBitmap();
                    child.invalidate();
                }
            }
        }
        // With null, selectLayer turns off showBorder on every layer, so no selection frame
        // appears in the capture. selectedView keeps its value.
        selectLayer(null);
        paintBaseLayout.setDrawingCacheEnabled(true);
        paintBaseLayout.buildDrawingCache(true);

        if (resultBitmap != null) {
            resultBitmap.recycle();
        }

        Bitmap pruebaResult;
        // The drawing cache can be null, for example when the layout is larger than the cache
        // allows. The layout is then drawn straight into a new ARGB_8888 bitmap of its own size.
        if (paintBaseLayout.getDrawingCache() == null) {
            pruebaResult = Bitmap.createBitmap(paintBaseLayout.getWidth(), paintBaseLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(pruebaResult);
            paintBaseLayout.draw(canvas);
        } else {
            pruebaResult = Bitmap.createBitmap(paintBaseLayout.getDrawingCache());
        }
        // A second copy makes the result mutable and independent of the drawing cache. The
        // intermediate bitmap is recycled only when the copy is a different object.
        resultBitmap = pruebaResult.copy(pruebaResult.getConfig(), true);
        if (resultBitmap != pruebaResult) {
            pruebaResult.recycle();
        }

        // The cache is turned off only after the copy, because the bitmap from getDrawingCache
        // belongs to the view and is released when the cache goes.
        paintBaseLayout.setDrawingCacheEnabled(false);

        for (int i = 0; i < paintBaseLayout.getChildCount(); i++) {
            final View child = paintBaseLayout.getChildAt(i);

            if (child instanceof PaintView) {
                final PaintView layer = ((PaintView) child);
                if (!layer.active) {
                    layer.showDisplayBitmap();
                    child.invalidate();
                }
            }
        }

        buildingDrawingCache = false;
    }

    /**
     * Sets up the screen in order: ad listeners, the starting images through setupImages, the
     * brush, and the seven filter seek bars. onCreate calls it directly or after the storage
     * permission answer, so it runs once per activity.
     */
    public void initScreen() {
        shareRequestId = (int) (Math.random() * 10000);
        prepareCoinsView();

        final AdView mAdView = findViewById(com.braveno.R.id.adview);

        showTooltips = getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE).getBoolean("showAyuda", true);
        // The receiver comes from the base activity. onStart registers it again only if onStop has
        // cleared it, so it is never registered twice.
        if (receiver == null) {
            registerActivityReceiver();
        }

        maybeLoadAd(this);

        // Ad height changes move the canvas. Only positive heights pass here; a failed load passes
        // 0 from the listener below, so the canvas is still sized when no ad ever appears.
        mAdView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                float adsHeight = mAdView.getHeight();
                if (adsHeight > 0) {
                    adjustLayoutForAds(adsHeight);
                }
            }
        });

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The first tooltips wait for the ad outcome, either loaded or failed, so they
                // anchor to buttons that are already in their final place.
                postInitialTooltips();
            }

            @Override
            public void onAdFailedToLoad(int code) {
                postInitialTooltips();
                adjustLayoutForAds(0);
            }
        });

        scrollsFilterLayout = ((RelativeLayout) findViewById(com.braveno.R.id.scrollsFilterBasic));

        // A long press on the redo arrow runs irAlante, which performs one redo step on the
        // selected PaintView.
        findViewById(com.braveno.R.id.historicoAlante).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                irAlante(null);
                return true;
            }
        });

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turns off density scaling so the stored images are decoded at their saved pixel size and
        // the three stay the same size as each other.
        options.inScaled = false;

        if (renderScript == null) {
            renderScript = RenderScript.create(this);
        }

        // All three files decode together. A missing file or a null decode (caught through the
        // getWidth NullPointerException) drops to the fallbacks below.
        try {
            Bitmap fondo = BitmapFactory.decodeStream(getApplicationContext().openFileInput("fondo.png"), null, options);
            Bitmap mascara = BitmapFactory.decodeStream(getApplicationContext().openFileInput("mascara.png"), null, options);
            Bitmap frente = BitmapFactory.decodeStream(getApplicationContext().openFileInput("imagen.png"), null, options);
            // A landscape fondo turns all three bitmaps -90 degrees so the canvas stays portrait
            // and the mask still lines up with the front image. Each original is recycled only
            // when rotation produced a new bitmap.
            if (fondo.getWidth() > fondo.getHeight()) {

                Bitmap rotatedFondo = rotateBitmap(fondo, -90.0f);
                if (fondo != rotatedFondo) {
                    fondo.recycle();
                }

                Bitmap rotatedMascara = rotateBitmap(mascara, -90.0f);
                if (mascara != rotatedMascara) {
                    mascara.recycle();
                }

                Bitmap rotatedFrente = rotateBitmap(frente, -90.0f);
                if (frente != rotatedFrente) {
                    frente.recycle();
                }

                setupImages(rotatedFondo, rotatedMascara, rotatedFrente);
            } else {
                setupImages(fondo, mascara, frente);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // First fallback: mask and front without fondo, so setupImages sizes the canvas
                // from half the screen.
                setupImages(null,
                        BitmapFactory.decodeStream(getApplicationContext().openFileInput("mascara.png"), null, options),
                        BitmapFactory.decodeStream(getApplicationContext().openFileInput("imagen.png"), null, options));
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    // Second fallback: fondo alone. If that fails too, the canvas starts empty at
                    // half-screen size.
                    setupImages(BitmapFactory.decodeStream(getApplicationContext().openFileInput("fondo.png"), null, options), null, null);
                } catch (Exception e3) {
                    setupImages(null, null, null);
                    bindViews();
                    e3.printStackTrace();
                }
            }
        }

        initBrushPaint();

        SeekBar brushSlider = ((SeekBar) findViewById(com.braveno.R.id.seekBarSizeBrush));

        brushSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps slider progress to brush size, for example progress 60 gives 40. Progress
                // below 15 is forced to 15. The paint is then re-scaled for the selected layer.
                brushSize = (int) (progress / 1.5f);
                if (progress < 15) brushSize = 15;
                updateBrushPaint(selectedView);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        SeekBar seekBarContraste = ((SeekBar) findViewById(com.braveno.R.id.seekBarContrast));

        seekBarContraste.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each filter bar sets one Convolver parameter on the selected layer and applies
                // it again right away. Layers without a Convolver are skipped, and an empty
                // selection does nothing.
                for (PaintingView layer : getSelectedViews()) {
                    Convolver convolver = layer.convolver;
                    if (convolver != null) {
                        convolver.setContrast(progress);
                        applyConvolver(layer);
                    }
                }

                // mainView keeps its own Convolver. When it is the selection, the loop above has
                // already applied the value, and this line sets the same value again.
                if (isBackgroundSelected()) {
                    mainView.convolver.setContrast(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        SeekBar seekBarbrilloo = ((SeekBar) findViewById(com.braveno.R.id.seekBarBrillo));

        seekBarbrilloo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (PaintingView layer : getSelectedViews()) {
                    Convolver convolver = layer.convolver;
                    if (convolver != null) {
                        convolver.setBrightness(progress);
                        applyConvolver(layer);
                    }
                }

                if (isBackgroundSelected()) {
                    mainView.convolver.setBrightness(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        SeekBar seekBarHue = ((SeekBar) findViewById(com.braveno.R.id.seekBarHue));

        seekBarHue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (PaintingView layer : getSelectedViews()) {
                    Convolver convolver = layer.convolver;
                    if (convolver != null) {
                        convolver.setHue(progress);
                        applyConvolver(layer);
                    }
                }

                if (isBackgroundSelected()) {
                    mainView.convolver.setHue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        SeekBar seekBarSaturation = ((SeekBar) findViewById(com.braveno.R.id.seekBarSaturation));

        seekBarSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (PaintingView layer : getSelectedViews()) {
                    Convolver convolver = layer.convolver;
                    if (convolver != null) {
                        convolver.setSaturation(progress);
                        applyConvolver(layer);
                    }
                }

                if (isBackgroundSelected()) {
                    mainView.convolver.setSaturation(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        SeekBar seekBarTemperature = ((SeekBar) findViewById(com.braveno.R.id.seekBarTemperature));

        seekBarTemperature.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (PaintingView layer : getSelectedViews()) {
                    Convolver convolver = layer.convolver;
                    if (convolver != null) {
                        convolver.setTemperature(progress);
                        applyConvolver(layer);
                    }
                }

                if (isBackgroundSelected()) {
                    mainView.convolver.setTemperature(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        SeekBar seekBarTint = ((SeekBar) findViewById(com.braveno.R.id.seekBarTint));

        seekBarTint.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (PaintingView layer : getSelectedViews()) {
                    Convolver convolver = layer.convolver;
                    if (convolver != null) {
                        convolver.setTint(progress);
                        applyConvolver(layer);
                    }
                }

                if (isBackgroundSelected()) {
                    mainView.convolver.setTint(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        SeekBar seekBarVignette = ((SeekBar) findViewById(com.braveno.R.id.seekBarVignette));

        seekBarVignette.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (PaintingView layer : getSelectedViews()) {
                    Convolver convolver = layer.convolver;
                    if (convolver != null) {
                        // The vignette bar is inverted and scaled: progress 0 gives 390, progress
                        // 100 gives 190. ajustesCliked uses (390 - vignette) / 2 to map back,
                        // which is exact for the values written here.
                        convolver.setVignette(390 - progress * 2);
                        applyConvolver(layer);
                    }
                }

                if (isBackgroundSelected()) {
                    mainView.convolver.setVignette(390 - progress * 2);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Reads colorAccent through the activity context. getColor returns 0 (transparent) when the
     * attribute has no value. The tool buttons use this colour for their unselected tint.
     */
    public int getAccentColor() {
        TypedValue typedValue = new TypedValue();
        TypedArray array = context.obtainStyledAttributes(typedValue.data, new int[]{com.braveno.R.attr.colorAccent});
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }

    /**
     * Returns an array of zero or one layers, so the gesture and filter loops do nothing when
     * there is no selection instead of checking for null.
     */
    public PaintingView[] getSelectedViews() {
        ArrayList<PaintingView> list = new ArrayList<PaintingView>();
        PaintingView view = selectedView;
        if (view != null) {
            list.add(view);
        }
        return list.toArray(new PaintingView[list.size()]);
    }

    /**
     * The emoji, fondo and saved-layer pagers share one container. Each picker hides the other two
     * before showing its own.
     */
    public final void hidePagers() {
        findViewById(com.braveno.R.id.viewpagerEmojis).setVisibility(View.GONE);
        findViewById(com.braveno.R.id.viewpagerFondos).setVisibility(View.GONE);
        findViewById(com.braveno.R.id.viewpagerCapas).setVisibility(View.GONE);
    }

    /**
     * Sets context to this activity and creates a new, unconfigured brushPaint. Calling it again
     * throws away brush settings until initBrushPaint or updateBrushPaint runs.
     */
    public final void bindViews() {
        zoomView = findViewById(com.braveno.R.id.zoomView);
        paintBaseLayout = findViewById(com.braveno.R.id.paint_paint_base_layout);
        brushSizeLayout = findViewById(com.braveno.R.id.seekBarSizeBrushLayout);
        context = this;
        brushPaint = new Paint();
        paintBaseLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    public boolean isBackgroundSelected() {
        return selectedView == mainView;
    }

    /**
     * Lets the extraction task's progress callbacks and onActivityResult open the faces dialog on
     * the UI thread.
     */
    public void showFacesDialogOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PaintScreen.this.showFacesDialog(PaintScreen.this, true);
            }
        });
    }

    /**
     * projectLoadStarted is set before the task starts, so adjustLayoutForAds cannot start it a
     * second time. The progress view stays visible for the task to hide.
     */
    public void loadProject() {
        projectLoadStarted = true;
        findViewById(com.braveno.R.id.progresoOBJ).setVisibility(View.VISIBLE);
        new ProjectLoadTask(this).execute(new Void[]{null, null, null});
    }

    /**
     * The request is always recorded. The retry loop is posted here only when showTooltips is
     * false.
     */
    public void requestChooseFacesTooltip() {
        chooseFacesTooltipRequested = true;
        if (!showTooltips) {
            postChooseFacesTooltip();
        }
    }

    public void postChooseFacesTooltip() {
        if (!chooseFacesTooltipPosted) {
            chooseFacesTooltipPosted = true;
            uiHandler.postDelayed(tooltipRunnable, 100L);
        }
    }

    /**
     * Posting to padreImageMain delays TooltipInitTask until that view has been laid out. Nothing
     * happens when help is turned off.
     */
    public void postInitialTooltips() {
        if (showTooltips) {
            findViewById(com.braveno.R.id.padreImageMain).post(new TooltipInitTask(this));
        }
    }

    /**
     * Shows one tooltip on bajaCapa and one on subeCapa, the buttons that move a layer down and
     * up. It runs after layout and only while the "showAyuda" preference is on.
     */
    public void showFondoActivaTooltip() {
        if (getSharedPreferences("BraveNoPrefs", Activity.MODE_PRIVATE).getBoolean("showAyuda", true)) {
            findViewById(com.braveno.R.id.padreImageMain).post(new Runnable() {
                @Override
                public void run() {
                    FloatingActionButton zoom = findViewById(com.braveno.R.id.bajaCapa);
                    FloatingActionButton borra = findViewById(com.braveno.R.id.subeCapa);
                    layerDownTooltip = new Tooltip(PaintScreen.this, 2, getResources().getString(com.braveno.R.string.tooltip_down));
                    layerDownTooltip.show(zoom, 1, true);

                    layerUpTooltip = new Tooltip(PaintScreen.this, 2, getResources().getString(com.braveno.R.string.tooltip_up));
                    layerUpTooltip.show(borra, 1, true);
                }
            });
        }
    }

    public void showHistoryArrows() {
        findViewById(com.braveno.R.id.historicoFlechas).setVisibility(View.VISIBLE);
    }

    /**
     * Wires the text editor controls only the first time. Each control calls refreshPreviewText,
     * so the preview follows every change. The preview is refreshed on every call, including later
     * ones.
     */
    public void initTextEditorPanel() {
        if (!fontPanelInitialized) {

            ((SeekBar) findViewById(com.braveno.R.id.seekBarSizeFont)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    refreshPreviewText();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            ((SeekBar) findViewById(com.braveno.R.id.seekBarSizeDialog)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    refreshPreviewText();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            ((EditText) findViewById(com.braveno.R.id.TextEditor)).addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    refreshPreviewText();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
            });

            Spinner spinner = ((Spinner) findViewById(com.braveno.R.id.spinnerFonts));

            Resources resources = getResources();
            new HashMap<String, String>();

            Map<String, String> mapFuentesApoyadas = new HashMap<String, String>();
            // Keys are the names shown in the spinner, and a text layer stores only the key as its
            // typeface. The values are font file names and are not read in this method.
            mapFuentesApoyadas.put("Arial Hand", "DK Hand.ttf");
            mapFuentesApoyadas.put("Serithai", "Serithai-Regular.ttf");
            mapFuentesApoyadas.put("Art Caps", "Alte Caps.ttf");
            mapFuentesApoyadas.put("OldGateLane", "OldGateLaneNF.ttf");
            mapFuentesApoyadas.put("Bradley", "Bradley Gratis.ttf");
            mapFuentesApoyadas.put("Dyphusio", "dyphusio.ttf");
            mapFuentesApoyadas.put("Phorssa", "Phorssa.ttf");
            mapFuentesApoyadas.put("Brassi", "BRASSI__.ttf");
            mapFuentesApoyadas.put("Brassi gradient", "BRASSL__.ttf");
            mapFuentesApoyadas.put("Brass Lines", "BRASSST_.ttf");
            mapFuentesApoyadas.put("Eskargot", "ESKARGOT.ttf");
            mapFuentesApoyadas.put("Qokijo", "Qokijo.ttf");
            mapFuentesApoyadas.put("Fiddums Family", "Fiddums Family.ttf");
            mapFuentesApoyadas.put("Rhumba", "RhumbaScriptNF.ttf");
            mapFuentesApoyadas.put("Holitter Lines", "Holitter_Lines.ttf");
            mapFuentesApoyadas.put("Cheveuxdange", "Cheveuxdange.ttf");
            mapFuentesApoyadas.put("Jadefedga A", "Jadefedga08.ttf");
            mapFuentesApoyadas.put("Sunday Holiday", "Sunday Holiday.ttf");
            mapFuentesApoyadas.put("Cut Me Out A", "CutMeOut3.ttf");
            mapFuentesApoyadas.put("Jadefedgah B", "Jadefedgah8002.ttf");
            mapFuentesApoyadas.put("Underground", "UndergroundNF.ttf");
            mapFuentesApoyadas.put("Cut Me Out B", "CutMeOut.ttf");
            mapFuentesApoyadas.put("Lagniappe Inline", "LagniappeInlineNF.ttf");

            Object[] fontArray = mapFuentesApoyadas.keySet().toArray();

            // Sorting alphabetically fixes the spinner order. loadTextIntoEditor looks up a stored
            // name's position in the same adapter.
            Arrays.sort(fontArray);
            List<String> listadoFuentesApoyadas = new ArrayList<String>();

            for (Object fuente : fontArray) {
                listadoFuentesApoyadas.add("" + fuente);
            }

            ArrayAdapter fontAdapterSpinner = new ArrayAdapter(this, android.R.layout.simple_spinner_item, listadoFuentesApoyadas);
            fontAdapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(fontAdapterSpinner);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    refreshPreviewText();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            Switch mirror = ((Switch) findViewById(com.braveno.R.id.Mirror));
            mirror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    refreshPreviewText();
                }
            });

            ViewPager mPager = super.findViewById(com.braveno.R.id.viewpagerBurbujas);

            // The bubble pager is created once and reused. Its fragment choices come back through
            // onStepUpdated.
            if (burbujasAdapter == null) {
                List<Fragment> fragments = new Vector<Fragment>();
                fragments.add(Fragment.instantiate(this, BackgroundsFragment.class.getName()));
                burbujasAdapter = new TabsPagerAdapter(this, getSupportFragmentManager(), fragments, 3);
                mPager.setAdapter(burbujasAdapter);
                mPager.setCurrentItem(0);
            }
        }

        fontPanelInitialized = true;

        refreshPreviewText();
    }

    /**
     * Leaving paint mode clears the selected PaintView's undo history before the arrows are
     * hidden, so steps made before cannot be undone later.
     */
    public void hideHistoryArrows() {
        if (selectedView != null && selectedView instanceof PaintView) {
            ((PaintView) selectedView).clearHistory(PaintScreen.this);
        }
        findViewById(com.braveno.R.id.historicoFlechas).setVisibility(View.GONE);
    }

    /**
     * Copies each layer's elevationId into its view elevation. The FrameLayout draws children with
     * higher elevation on top, so these ids set the stacking order. Every child is cast to
     * PaintingView, so any other child type causes a ClassCastException.
     */
    public final void applyLayerOrder() {
        for (int i = paintBaseLayout.getChildCount() - 1; i >= 0; i--) {
            paintBaseLayout.getChildAt(i).setElevation(((PaintingView) paintBaseLayout.getChildAt(i)).elevationId);
        }
        for (int i = 0; i < paintBaseLayout.getChildCount(); i++) {
            paintBaseLayout.getChildAt(i).invalidate();
            paintBaseLayout.getChildAt(i).requestLayout();
        }
        paintBaseLayout.invalidate();
        paintBaseLayout.requestLayout();
    }

    /**
     * Flattens the canvas and opens the share/save panel tagged "save". The tag is what
     * shareOrShaveClickedFromButton reads to choose saving. Rotation starts again at 0 for every
     * preview.
     */
    public void prepareSave() {
        renderResultBitmap();
        prepareCoinsView();
        findViewById(com.braveno.R.id.sharesaveLayout).setVisibility(View.VISIBLE);

        rotationDegrees = 0;
        findViewById(com.braveno.R.id.imagensinlogo).setRotation(rotationDegrees);

        ((TextView) findViewById(com.braveno.R.id.chooseanoption)).setText(getResources().getString(com.braveno.R.string.chooseanoptiontosave));

        ((ImageView) findViewById(com.braveno.R.id.iconsinlogo)).setImageResource(com.braveno.R.drawable.save);
        try {
            ((ImageView) findViewById(com.braveno.R.id.imagensinlogo)).setImageBitmap(resultBitmap);
        } catch (Exception e) {
        }

        findViewById(com.braveno.R.id.sharesaveLayout).setTag("save");
    }

    /**
     * Writes the visible PaintView layers and the canvas size and top margin to
     * files/projects/<name>.obj as one ContainerElements. The write happens on a background thread
     * and ProjectSaveTask runs on the UI thread afterwards. An IOException is only logged, and
     * ProjectSaveTask still runs.
     */
    public void saveProject() {
        if (projectFileName == null || projectFileName.equals("")) {
            projectFileName = new RandomStringGenerator().generate();
        }

        findViewById(com.braveno.R.id.progresoOBJ).setVisibility(View.VISIBLE);
        new ProjectSaver() {

            @Override
            protected Void doInBackground(Void... params) {

                ContainerElements container = new ContainerElements();
                // The top margin comes from the grandparent layout params, the same margin
                // adjustLayoutForAds sets to centre the canvas.
                container.marginTop = ((RelativeLayout.LayoutParams) ((View) paintBaseLayout.getParent().getParent()).getLayoutParams()).topMargin;
                container.ancho = paintBaseLayout.getLayoutParams().width;
                container.alto = paintBaseLayout.getLayoutParams().height;

                List<Element> listado = new ArrayList<Element>();
                for (int i = 0; i < paintBaseLayout.getChildCount(); i++) {
                    View view = paintBaseLayout.getChildAt(i);

                    // Hidden layers are left out, and a layer that buildElement rejects (recycled
                    // bitmaps or no layout params) is skipped instead of ending the save.
                    if (view instanceof PaintView && view.getVisibility() == View.VISIBLE) {
                        Element element = serializeLayer(PaintScreen.this, (PaintView) view);
                        if (element != null) {
                            container.listado.add(element);
                        }
                    }
                }

                File directory = getFilesDir();
                File cacheFile = new File(directory, "projects");

                try {
                    if (!cacheFile.exists()) {
                        cacheFile.mkdirs();
                    }
                    File f = new File(cacheFile, projectFileName + ".obj");

                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(f));
                    objectOutputStream.writeObject(container);
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                runOnUiThread(new ProjectSaveTask(this));
            }

        }.execute();
    }

    /**
     * Flattens the canvas and opens the sticker panel with its spinner hidden. The preview starts
     * unrotated, and llevaImagenaSticker reads rotationDegrees later.
     */
    public void prepareSendToWhatsapp() {
        renderResultBitmap();

        rotationDegrees = 0;

        findViewById(com.braveno.R.id.sendToWhatsappProgress).setVisibility(View.GONE);
        findViewById(com.braveno.R.id.sendToWhatsapp).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(com.braveno.R.id.imagenparawasap)).setImageBitmap(resultBitmap);
    }

    /**
     * Same as prepareSave, except that the panel is tagged "share" so the shared confirm button
     * chooses sharing.
     */
    public void prepareShare() {
        renderResultBitmap();
        prepareCoinsView();
        findViewById(com.braveno.R.id.sharesaveLayout).setVisibility(View.VISIBLE);

        rotationDegrees = 0;

        ((TextView) findViewById(com.braveno.R.id.chooseanoption)).setText(getResources().getString(com.braveno.R.string.chooseanoptiontoshare));

        ((ImageView) findViewById(com.braveno.R.id.iconsinlogo)).setImageResource(com.braveno.R.drawable.share);
        try {
            ((ImageView) findViewById(com.braveno.R.id.imagensinlogo)).setImageBitmap(resultBitmap);
        } catch (Exception e) {
        }

        findViewById(com.braveno.R.id.sharesaveLayout).setTag("share");
    }

    /**
     * Opens the emoji picker. Its 30 icon fragments are built on the first call only. Layer
     * buttons are hidden while the picker is open; closeImagenesFondo and hideOtherPanels bring
     * them back.
     */
    public void addEmoticonClicked(View view) {
        findViewById(com.braveno.R.id.pluselements).setVisibility(View.GONE);
        pendingInsertType = 4;

        hidePagers();

        ViewPager mPager = super.findViewById(com.braveno.R.id.viewpagerEmojis);

        if (emojisAdapter == null) {
            List<Fragment> fragments = new Vector<Fragment>();

            for (int i = 0; i < 30; i++) {
                fragments.add(Fragment.instantiate(this, AppHelpers.iconFragmentClassName(i)));
            }

            emojisAdapter = new TabsPagerAdapter(this, getSupportFragmentManager(), fragments, 2);
            mPager.setAdapter(emojisAdapter);
            mPager.setCurrentItem(0);
        }
        mPager.setVisibility(View.VISIBLE);
        findViewById(com.braveno.R.id.imagenesFondo).setVisibility(View.VISIBLE);
        findViewById(com.braveno.R.id.closeImagenesFondoButton).setVisibility(View.VISIBLE);

        setLayerButtonsVisibility(View.GONE);
    }

    /**
     * Adds a Sticker made from the launcher icon, centred, fitted to the canvas and selected.
     * setImageBitmapMascarayFrent has to run before refreshScreen so displayBitmap exists.
     */
    public void addEmoticonClickedFinal(View view) {
        final Sticker layer = new Sticker(context);
        layer.setBackgroundColor(Color.TRANSPARENT);

        Bitmap imagenTest = BitmapFactory.decodeResource(context.getResources(), com.braveno.R.mipmap.ic_launcher);

        layer.setImageBitmapMascarayFrent(this, renderScript, imagenTest);

        layer.setPaintScreen(this);

        layer.refreshScreen();

        layer.setImageBitmap(layer.displayBitmap);

        FrameLayout.LayoutParams photoParams = (new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        photoParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        addLayer(layer, photoParams);
        selectLayer(layer);
    }

    /**
     * Starts the system image chooser. The result comes back to onActivityResult under
     * pickFileRequestCode.
     */
    public void addFileClicked(View view) {
        findViewById(com.braveno.R.id.pluselements).setVisibility(View.GONE);
        pendingInsertType = 1;

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,
                "Select Picture"), pickFileRequestCode);
    }

    /**
     * Opens the picker with two fragments, search and miscellaneous. The adapter is built once per
     * activity.
     */
    public void addFondoClicked(View view) {
        findViewById(com.braveno.R.id.pluselements).setVisibility(View.GONE);
        pendingInsertType = 3;

        hidePagers();

        ViewPager mPager = super.findViewById(com.braveno.R.id.viewpagerFondos);

        if (fondosAdapter == null) {
            List<Fragment> fragments = new Vector<Fragment>();

            fragments.add(Fragment.instantiate(this, BackgroundSearchFragment.class.getName()));

            fragments.add(Fragment.instantiate(this, PaintMiscellaneousFragment.class.getName()));

            fondosAdapter = new TabsPagerAdapter(this, getSupportFragmentManager(), fragments, 1);
            mPager.setAdapter(fondosAdapter);
            mPager.setCurrentItem(0);
        }
        mPager.setVisibility(View.VISIBLE);
        findViewById(com.braveno.R.id.imagenesFondo).setVisibility(View.VISIBLE);
        findViewById(com.braveno.R.id.closeImagenesFondoButton).setVisibility(View.VISIBLE);

        setLayerButtonsVisibility(View.GONE);
    }

    /**
     * A null editingText tells okpressedTextSelection to create a new layer. The throwaway
     * StickerText only fills the editor with the default text.
     */
    public void addTextClicked(View view) {
        findViewById(com.braveno.R.id.pluselements).setVisibility(View.GONE);
        pendingInsertType = 2;

        initTextEditorPanel();
        editingText = null;

        final StickerText layer = new StickerText(this);

        layer.textData.texto = getString(com.braveno.R.string.text_to_show);

        loadTextIntoEditor(layer);

        findViewById(com.braveno.R.id.texteditorLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the filter panel for the selected layer. A text layer opens the text editor instead,
     * and a layer without a Convolver gets nothing. When a bar's position changes here, its
     * listener writes the value back and runs applyConvolver again on the same layer.
     */
    public void ajustesCliked(View view) {
        RelativeLayout rl = ((RelativeLayout) findViewById(com.braveno.R.id.scrollsFilterBasic));

        boolean animacion = false;

        if (rl.getVisibility() == View.VISIBLE) {
            animacion = true;
        }

        if (animacion) {
            rl.setVisibility(View.GONE);
        }
        if (selectedView == null) {
            return;
        }
        if (selectedView instanceof StickerText) {
            initTextEditorPanel();
            loadTextIntoEditor((StickerText) selectedView);
            editingText = (StickerText) selectedView;
            findViewById(com.braveno.R.id.texteditorLayout).setVisibility(View.VISIBLE);
            return;
        }
        if (selectedView.convolver == null) {
            return;
        }
        if (animacion) {
            rl.setVisibility(View.GONE);
        } else {
            rl.setVisibility(View.VISIBLE);
            hideOtherPanels(com.braveno.R.id.scrollsFilterBasic);
            SeekBar sbContrast = ((SeekBar) findViewById(com.braveno.R.id.seekBarContrast));
            SeekBar sbeekBarBrillo = ((SeekBar) findViewById(com.braveno.R.id.seekBarBrillo));
            SeekBar sbseekBarHue = ((SeekBar) findViewById(com.braveno.R.id.seekBarHue));
            SeekBar sbseekBarSaturation = ((SeekBar) findViewById(com.braveno.R.id.seekBarSaturation));
            SeekBar sbseekBarTemperature = ((SeekBar) findViewById(com.braveno.R.id.seekBarTemperature));
            SeekBar sbseekBarTint = ((SeekBar) findViewById(com.braveno.R.id.seekBarTint));
            ((SeekBar) findViewById(com.braveno.R.id.seekBarVignette)).setProgress((390 - selectedView.convolver.vignette) / 2);
            sbContrast.setProgress(selectedView.convolver.contrast);
            sbeekBarBrillo.setProgress(selectedView.convolver.brightness);
            sbseekBarHue.setProgress(selectedView.convolver.hue);
            sbseekBarSaturation.setProgress(selectedView.convolver.saturation);
            sbseekBarTemperature.setProgress(selectedView.convolver.temperature);
            sbseekBarTint.setProgress(selectedView.convolver.tint);
        }
    }

    /**
     * SplitCompat.install gives this activity access to the code and resources of installed
     * on-demand modules, such as the "assetsFS" module checked in onActivityResult.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        SplitCompat.install(this);
    }

    /**
     * Renders the current editor settings into the pruebaText preview view, which is not a canvas
     * layer.
     */
    public void refreshPreviewText() {
        applyEditorToText((StickerText) findViewById(com.braveno.R.id.pruebaText));
    }

    /**
     * PaintView layers need confirmation before removal. Any other PaintingView is removed at
     * once.
     */
    public void borraElegido(View view) {
        hideOtherPanels(-1);
        if (selectedView != null) {
            if (selectedView instanceof PaintView) {
                confirmDeleteLayer(this, ((PaintView) selectedView));
            } else {
                removeLayer(selectedView);
                selectLayer(null);
            }
        }
    }

    /**
     * Removes the view and the first thumbnail that points to it, then refreshes the spinner.
     * selectedView is left as it is.
     */
    public final void removeLayer(PaintingView layer) {
        paintBaseLayout.removeView(layer);
        int index = -1;
        if (imageItems != null) {
            for (int i = 0; i < imageItems.size(); i++) {
                if (imageItems.get(i).layer == layer) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= 0) {
            imageItems.remove(index);
        }
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    public void cancelpressedTextEditor(View view) {
        editingText = null;
        findViewById(com.braveno.R.id.texteditorLayout).setVisibility(View.GONE);
    }

    public void chooseFacesSelected(View view) {
        hideOtherPanels(-1);
        showFacesDialog(this, true);
    }

    /**
     * The clicked view is the close button itself, so it hides itself together with the picker
     * container.
     */
    public void closeImagenesFondo(View view) {
        view.setVisibility(View.GONE);
        findViewById(com.braveno.R.id.imagenesFondo).setVisibility(View.GONE);

        setLayerButtonsVisibility(View.VISIBLE);
    }

    public void closeSendToWhatsapp(View view) {
        findViewById(com.braveno.R.id.sendToWhatsapp).setVisibility(View.GONE);
    }

    /**
     * Only the positive button changes textColor and refreshes the preview. Colour changes while
     * the wheel is dragged are ignored, and cancel leaves the colour unchanged.
     */
    public void colorTextEditor(View view) {
        String title = getString(com.braveno.R.string.choose_color);
        ColorPickerDialogBuilder pickerBuilder = ColorPickerDialogBuilder.with(this)
                .setTitle(title)
                .initialColor(textColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12);
        OnColorChangedListener colorChangedListener = new OnColorChangedListener() {
            public void onColorChanged(int selectedColor) {
            }
        };
        pickerBuilder.setOnColorChangedListener(colorChangedListener);
        ColorPickerClickListener colorSelectedListener = new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                textColor = selectedColor;
                refreshPreviewText();
            }
        };
        pickerBuilder.setPositiveButton("OK", colorSelectedListener);
        String cancelText = getString(com.braveno.R.string.cancel);
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        pickerBuilder.setNegativeButton(cancelText, negativeListener);
        final androidx.appcompat.app.AlertDialog dialog = pickerBuilder.build();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
            }
        });
        dialog.show();
    }

    /**
     * Marks the layer active on a background thread, but only when it has a RenderScriptHolder,
     * which prepareMaskEditing creates.
     */
    public void activateLayerAsync(final PaintView layerActual) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                PaintView layer = layerActual;
                RenderScriptHolder rsh = layer.scriptIntrinsic;
                if (rsh != null) {
                    rsh.context.getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE).getBoolean("activaBordes", false);
                    layer.active = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }

        }.execute();
    }

    /**
     * The view's tag holds the saved layer name. The .obj and .png with that name in files/layers
     * are deleted, the pair saveAsLayer writes.
     */
    public void deleteCapaGuardada(final View view) {
        AlertDialog.Builder alertadd = new AlertDialog.Builder(this, com.braveno.R.style.MyDialogTheme);
        alertadd.setTitle(getString(com.braveno.R.string.borrar_capa_guardada));
        alertadd.setNegativeButton(getString(com.braveno.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertadd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                findViewById(com.braveno.R.id.imageprevioLayout).setVisibility(View.GONE);
                String layerName = (String) view.getTag();
                File directory = getFilesDir();
                File cacheFile = new File(directory, "layers");
                new File(cacheFile, layerName + ".obj").delete();
                new File(cacheFile, layerName + ".png").delete();
            }
        });
        alertadd.setMessage(getString(com.braveno.R.string.deleteLayerFromGallery));
        alertadd.create();
        alertadd.show();
    }

    /**
     * Paint mode with white. In applyEffect's mask white keeps a pixel, so this brush brings image
     * back; the eraser paints black to cut it. Touch is disabled so strokes do not move the layer,
     * and the zoom button becomes a confirm button.
     */
    public void drawFrenteSelected(View view) {
        showHistoryArrows();
        hideOtherPanels(-1);
        brushSizeLayout.setVisibility(View.VISIBLE);
        brushPaint.setColor(Color.WHITE);
        setTouchEnabled(false);
        ((FloatingActionButton) view).setBackgroundTintList(ColorStateList.valueOf(Color.RED));

        ((FloatingActionButton) findViewById(com.braveno.R.id.zoom)).setBackgroundTintList(ColorStateList.valueOf(getAccentColor()));
        ((FloatingActionButton) findViewById(com.braveno.R.id.zoom)).setImageResource(com.braveno.R.drawable.ic_ok);
        ((FloatingActionButton) findViewById(com.braveno.R.id.eraserFrente)).setBackgroundTintList(ColorStateList.valueOf(getAccentColor()));
        ((FloatingActionButton) findViewById(com.braveno.R.id.chooseFaces)).setBackgroundTintList(ColorStateList.valueOf(getAccentColor()));
    }

    /**
     * Closes every open panel except the one whose id is given; -1 closes all of them. The
     * share/save panel closes through its cancel handler, and closing the picker also brings back
     * the layer buttons.
     */
    public void hideOtherPanels(int grupoVisible) {
        if (grupoVisible != com.braveno.R.id.scrollsFilterBasic && findViewById(com.braveno.R.id.scrollsFilterBasic).getVisibility() == View.VISIBLE) {
            findViewById(com.braveno.R.id.scrollsFilterBasic).setVisibility(View.GONE);
        }
        if (grupoVisible != com.braveno.R.id.sharesaveLayout && findViewById(com.braveno.R.id.sharesaveLayout).getVisibility() == View.VISIBLE) {
            sharesaveLayoutcancelpressed(null);
        }
        if (grupoVisible != com.braveno.R.id.imageprevioLayout && findViewById(com.braveno.R.id.imageprevioLayout).getVisibility() == View.VISIBLE) {
            findViewById(com.braveno.R.id.imageprevioLayout).setVisibility(View.GONE);
        }
        if (grupoVisible != com.braveno.R.id.imagenesFondo && findViewById(com.braveno.R.id.imagenesFondo).getVisibility() == View.VISIBLE) {
            findViewById(com.braveno.R.id.closeImagenesFondoButton).setVisibility(View.GONE);
            findViewById(com.braveno.R.id.imagenesFondo).setVisibility(View.GONE);

            setLayerButtonsVisibility(View.VISIBLE);
        }
        if (grupoVisible != com.braveno.R.id.pluselements && findViewById(com.braveno.R.id.pluselements).getVisibility() == View.VISIBLE) {
            findViewById(com.braveno.R.id.pluselements).setVisibility(View.GONE);
        }

        if (grupoVisible != com.braveno.R.id.texteditorLayout && findViewById(com.braveno.R.id.texteditorLayout).getVisibility() == View.VISIBLE) {
            findViewById(com.braveno.R.id.texteditorLayout).setVisibility(View.GONE);
        }

        if (grupoVisible != com.braveno.R.id.sendToWhatsapp && findViewById(com.braveno.R.id.sendToWhatsapp).getVisibility() == View.VISIBLE) {
            findViewById(com.braveno.R.id.sendToWhatsapp).setVisibility(View.GONE);
        }
    }

    /**
     * Swaps elevationId with the layer directly below: the largest id smaller than the selected
     * one. Example: ids 3, 5, 8 with 8 selected, so it becomes 5 and the old 5 becomes 8. A layer
     * already at the bottom leaves the order unchanged.
     */
    public void elegidoToBack(View view) {
        hideOtherPanels(-1);
        if (selectedView != null) {
            long idActual = selectedView.elevationId;
            PaintingView target = null;
            long idPosible = -1L;
            for (int i = 0; i < paintBaseLayout.getChildCount(); i++) {
                long idChild = ((PaintingView) paintBaseLayout.getChildAt(i)).elevationId;
                if (idChild < idActual) {
                    if (idPosible == -1L) {
                        target = (PaintingView) paintBaseLayout.getChildAt(i);
                        idPosible = target.elevationId;
                    } else if (idPosible < idChild) {
                        target = (PaintingView) paintBaseLayout.getChildAt(i);
                        idPosible = target.elevationId;
                    }
                }
            }
            if (idPosible != -1L) {
                selectedView.elevationId = idPosible;
                target.elevationId = idActual;
                applyLayerOrder();
            }
        }
    }

    /**
     * Mirror of elegidoToBack: swaps with the smallest id larger than the selected one. Example:
     * ids 3, 5, 8 with 3 selected gives 5 and 3.
     */
    public void elegidoToFront(View view) {
        hideOtherPanels(-1);
        if (selectedView != null) {
            long idActual = selectedView.elevationId;
            PaintingView target = null;
            long idPosible = -1L;
            for (int i = 0; i < paintBaseLayout.getChildCount(); i++) {
                long idChild = ((PaintingView) paintBaseLayout.getChildAt(i)).elevationId;
                if (idChild > idActual) {
                    if (idPosible == -1L) {
                        target = (PaintingView) paintBaseLayout.getChildAt(i);
                        idPosible = target.elevationId;
                    } else if (idPosible > idChild) {
                        target = (PaintingView) paintBaseLayout.getChildAt(i);
                        idPosible = target.elevationId;
                    }
                }
            }
            if (idPosible != -1L) {
                selectedView.elevationId = idPosible;
                target.elevationId = idActual;
                applyLayerOrder();
            }
        }
    }

    /**
     * Eraser mode: black brush, touch gestures off, and the same button tints as the draw tool
     * with the roles swapped. Null checks allow a call before bindViews has run.
     */
    public void eraserFrenteSelected(View view) {
        showHistoryArrows();
        hideOtherPanels(-1);

        if (brushSizeLayout != null) {
            brushSizeLayout.setVisibility(View.VISIBLE);
        }
        if (brushPaint != null) {
            brushPaint.setColor(Color.BLACK);
        }

        setTouchEnabled(false);

        ((FloatingActionButton) view).setBackgroundTintList(ColorStateList.valueOf(Color.RED));

        ((FloatingActionButton) findViewById(com.braveno.R.id.zoom)).setBackgroundTintList(ColorStateList.valueOf(getAccentColor()));
        ((FloatingActionButton) findViewById(com.braveno.R.id.zoom)).setImageResource(com.braveno.R.drawable.ic_ok);
        ((FloatingActionButton) findViewById(com.braveno.R.id.drawFrente)).setBackgroundTintList(ColorStateList.valueOf(getAccentColor()));
        ((FloatingActionButton) findViewById(com.braveno.R.id.chooseFaces)).setBackgroundTintList(ColorStateList.valueOf(getAccentColor()));
    }

    /**
     * Index 0 opens the sticker panel, 1 sharing and 2 saving. Each path flattens the canvas
     * before its panel appears.
     */
    public void exportClicked(View view) {
        final NamedValue[] listItems = new NamedValue[]{
                new NamedValue(getResources().getString(com.braveno.R.string.export_sticker), com.braveno.R.drawable.ic_note_line2),
                new NamedValue(getResources().getString(com.braveno.R.string.export_share), com.braveno.R.drawable.share),
                new NamedValue(getResources().getString(com.braveno.R.string.export_save), com.braveno.R.drawable.save),
        };
        dialogOptionPicked = false;
        ListAdapter adapter = new ArrayAdapter<NamedValue>(this, android.R.layout.select_dialog_item, android.R.id.text1, listItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = v.findViewById(android.R.id.text1);
                tv.setCompoundDrawablesWithIntrinsicBounds(listItems[position].value, 0, 0, 0);
                tv.setCompoundDrawablePadding(
                        (int) (5 * getResources().getDisplayMetrics().density + 0.5f));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                return v;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    dialog.dismiss();
                    prepareSendToWhatsapp();
                }
                if (which == 1) {
                    dialog.dismiss();
                    prepareShare();
                }
                if (which == 2) {
                    dialog.dismiss();
                    prepareSave();
                }
            }
        });

        View vv = getLayoutInflater().inflate(com.braveno.R.layout.dialog_tile_2, null);

        TextView title = vv.findViewById(com.braveno.R.id.title);

        title.setText(getResources().getString(com.braveno.R.string.choose_option));

        builder.setCustomTitle(vv);

        AlertDialog dialog = builder.create();
        ListView listView = dialog.getListView();
        ColorDrawable dividerColor = new ColorDrawable(getResources().getColor(com.braveno.R.color.colorPrimaryDark));
        listView.setDivider(dividerColor);
        listView.setDividerHeight(3);
        dialog.show();
    }

    /**
     * The zoom view and the layer buttons are shown in turn: when one is visible the other is
     * hidden.
     */
    public void setZoomViewVisibility(int baseLayoutVisibility) {
        zoomView.setVisibility(baseLayoutVisibility);
        setLayerButtonsVisibility(baseLayoutVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * A PaintView that is not active hides the three paint tools. Otherwise chooseFaces appears
     * only for a locked layer. The four layer-order and save buttons always follow the requested
     * visibility.
     */
    public void setLayerButtonsVisibility(int grupoVisible) {
        findViewById(com.braveno.R.id.zoom).setVisibility(grupoVisible);
        if (selectedView instanceof PaintView && !((PaintView) selectedView).active) {
            findViewById(com.braveno.R.id.eraserFrente).setVisibility(View.GONE);
            findViewById(com.braveno.R.id.chooseFaces).setVisibility(View.GONE);
            findViewById(com.braveno.R.id.drawFrente).setVisibility(View.GONE);
        } else {
            findViewById(com.braveno.R.id.eraserFrente).setVisibility(grupoVisible);
            if (selectedView != null && selectedView.locked) {
                findViewById(com.braveno.R.id.chooseFaces).setVisibility(grupoVisible);
            } else {
                findViewById(com.braveno.R.id.chooseFaces).setVisibility(View.GONE);
            }
            findViewById(com.braveno.R.id.drawFrente).setVisibility(grupoVisible);
        }
        findViewById(com.braveno.R.id.bajaCapa).setVisibility(grupoVisible);
        findViewById(com.braveno.R.id.subeCapa).setVisibility(grupoVisible);
        findViewById(com.braveno.R.id.borraCapa).setVisibility(grupoVisible);
        findViewById(com.braveno.R.id.salvaCapa).setVisibility(grupoVisible);
    }

    public void irAlante(View view) {
        if (selectedView instanceof PaintView) {
            ((PaintView) selectedView).redo();
        }
    }

    public void irAtras(View view) {
        if (selectedView instanceof PaintView) {
            ((PaintView) selectedView).undo();
        }
    }

    /**
     * Turns the flattened canvas into a sticker. A background task rotates or copies resultBitmap
     * into outputBitmap and converts it with BitmapUtils.toStickerFormat. The UI thread then adds
     * the sticker, frees the working bitmaps and hides the panel. The throttle check applies only
     * to real taps; a null view always runs.
     */
    public void llevaImagenaSticker(final View view) {
        if (view != null && !ClickThrottle.allowClick(view)) return;

        findViewById(com.braveno.R.id.sendToWhatsappProgress).setVisibility(View.VISIBLE);

        AsyncTask<Void, Void, Bitmap> asyntask;
        asyntask = new AsyncTask<Void, Void, Bitmap>() {
            @SuppressWarnings("deprecation")
            @Override
            protected Bitmap doInBackground(final Void[] params) {
                Bitmap salida = null;
                try {
                    if (rotationDegrees != 0) {
                        Matrix matrix = new Matrix();

                        matrix.postRotate(rotationDegrees);

                        outputBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
                    } else {
                        outputBitmap = resultBitmap.copy(resultBitmap.getConfig(), true);
                    }
                    salida = BitmapUtils.toStickerFormat(outputBitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return salida;
            }

            @SuppressWarnings("deprecation")
            @Override
            protected void onPostExecute(Bitmap resultado) {

                // A null result, from a conversion error that was only logged, skips the add but
                // the panel is still closed below.
                if (resultado != null) {
                    try {
                        try {
                            com.braveno.stickers.whatsapp_api.Sticker added = StickerPackManager.addSticker(PaintScreen.this, resultado, null);

                            if (outputBitmap != null) {
                                if (resultBitmap != null && resultBitmap != outputBitmap) {
                                    outputBitmap.recycle();
                                    outputBitmap = null;
                                }
                            }

                            if (resultado != outputBitmap) {
                                resultado.recycle();
                            }

                            if (added != null) {
                                Toaster.show(PaintScreen.this, getString(com.braveno.R.string.image_added_as_sticker), Toast.LENGTH_LONG);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } finally {
                        findViewById(com.braveno.R.id.sendToWhatsappProgress).setVisibility(View.GONE);
                        findViewById(com.braveno.R.id.sendToWhatsapp).setVisibility(View.GONE);
                    }
                }

                findViewById(com.braveno.R.id.sendToWhatsappProgress).setVisibility(View.GONE);
                findViewById(com.braveno.R.id.sendToWhatsapp).setVisibility(View.GONE);
            }
        };
        asyntask.execute((Void[]) null);
    }

    /**
     * Unlike the other pickers, the saved-layer adapter is rebuilt on every call, so the fragment
     * is created again each time the picker opens.
     */
    public void loadAsLayer(View view) {
        findViewById(com.braveno.R.id.pluselements).setVisibility(View.GONE);
        pendingInsertType = 5;

        hidePagers();

        ViewPager mPager = super.findViewById(com.braveno.R.id.viewpagerCapas);
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, SavedLayersFragment.class.getName()));
        capasAdapter = new TabsPagerAdapter(this, getSupportFragmentManager(), fragments, 4);
        mPager.setAdapter(capasAdapter);
        mPager.setCurrentItem(0);
        mPager.setVisibility(View.VISIBLE);
        findViewById(com.braveno.R.id.imagenesFondo).setVisibility(View.VISIBLE);
        findViewById(com.braveno.R.id.closeImagenesFondoButton).setVisibility(View.VISIBLE);

        setLayerButtonsVisibility(View.GONE);
    }

    /**
     * Closes the picker and opens the system chooser. The result comes back under
     * pickImageRequestCode and goes to cargarFicheroImagen.
     */
    public void loadImage(View view) {
        findViewById(com.braveno.R.id.imagenesFondo).setVisibility(View.GONE);

        findViewById(com.braveno.R.id.closeImagenesFondoButton).setVisibility(View.GONE);

        setLayerButtonsVisibility(View.VISIBLE);

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,
                "Select Picture"), pickImageRequestCode);
    }

    /**
     * A non-empty tag names a saved layer. Otherwise the last previewed image, stored privately as
     * fondoLastTmp.png, is added as a new layer.
     */
    @Override
    public void okpressedImageSelection(View view) {
        findViewById(com.braveno.R.id.imageprevioLayout).setVisibility(View.GONE);
        String layerName = (String) view.getTag();
        if (layerName != null && !layerName.equals("")) {
            loadSavedLayer(layerName);
        } else {
            File lastBackground = getFileStreamPath("fondoLastTmp.png");
            try {
                cargarFicheroImagen(Uri.fromFile(lastBackground));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Without editingText a new centred text layer is created, not fitted to the canvas, and
     * selected. Otherwise the editor settings go onto the edited layer. Either way editingText is
     * cleared.
     */
    public void okpressedTextSelection(View view) {
        findViewById(com.braveno.R.id.texteditorLayout).setVisibility(View.GONE);
        StickerText text = editingText;
        if (text == null) {
            StickerText newText = new StickerText(context);
            applyEditorToText(newText);
            FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            photoParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            addLayerToCanvas(newText, photoParams, false, false);
            selectLayer(newText);
        } else {
            applyEditorToText(text);
            editingText.invalidate();
        }
        editingText = null;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 only reports a validation error, and only for result code 0 with an intent
        // carrying the error.
        if (requestCode == 200) {

            if (resultCode == 0 && data != null) {
                String valError = data.getStringExtra("validation_error");
                Toast.makeText(this, "Error " + valError, Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == pickFileRequestCode && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {

            Uri uri = data.getData();

            try {
                Point size = new Point();
                Display display = getWindowManager().getDefaultDisplay();
                display.getSize(size);
                // The decode is limited to half the screen in each direction, for example 540×1110
                // on a 1080×2220 display.
                int tamImagenAlto = size.y / 2;
                int tamImgenAncho = size.x / 2;

                final Bitmap imagenFichero = BitmapUtils.decodeScaled(true, PaintScreen.this, uri, tamImgenAncho, tamImagenAlto);

                final Sticker layer = new Sticker(context);
                layer.setBackgroundColor(Color.TRANSPARENT);

                // The layer gets its own ARGB_8888 copy of the decoded image, so the later mask
                // copy and the extraction task can use imagenFichero separately.
                layer.displayBitmap = Bitmap.createBitmap(imagenFichero.getWidth(), imagenFichero.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(layer.displayBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

                if (!imagenFichero.isRecycled()) {
                    canvas.drawBitmap(imagenFichero, 0, 0, paint);
                }
                layer.setImageBitmap(layer.displayBitmap);

                FrameLayout.LayoutParams photoParams = (new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                photoParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

                addLayer(layer, photoParams);
                // prepareMaskEditing marks the layer inactive and starts the redraw loop before
                // the mask and front images are attached.
                prepareMaskEditing(layer, layer.displayBitmap.getWidth(), layer.displayBitmap.getHeight());
                Bitmap bitmapMascara = imagenFichero.copy(imagenFichero.getConfig(), true);

                layer.setImageBitmapMascarayFrent(this, renderScript, bitmapMascara, false);

                layer.setPaintScreen(this);

                layer.refreshScreen();

                final FileExtractor fileExtractor = new FileExtractor(layer);
                if (loader == null) {
                    loader = SplitInstallManagerFactory.create(this);
                }
                // When the "assetsFS" module is already installed, the faces dialog opens right
                // away as well as after extraction.
                if (loader != null && ModuleInstaller.isModuleInstalled("assetsFS", this, loader)) {
                    showFacesDialogOnUiThread();
                }
                ProgressTask<Activity, Integer, Integer> mTask = new ProgressTask<Activity, Integer, Integer>() {

                    @Override
                    protected Integer doInBackground(final Activity... params) {
                        // A weak reference lets the activity be collected if it is destroyed while
                        // the extraction runs. Each callback checks it before touching the screen.
                        activityRef = new WeakReference<Activity>(params[0]);
                        if (activityRef.get() != null) {
                            fileExtractor.setup(((PaintScreen) activityRef.get()), renderScript, imagenFichero, 0, this);
                        }
                        return 1;
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        if (activityRef.get() != null) {
                            ModuleInstaller.hideProgress(((PaintScreen) activityRef.get()));
                            fileExtractor.drawResult(((PaintScreen) activityRef.get()));
                        }
                    }

                    @Override
                    protected void onProgressUpdate(final Integer... progress) {
                        if (progress.length > 0) {
                            // 101 marks the end of the extraction
                            if (progress[0] == 101) {
                                if (activityRef.get() != null) {
                                    ModuleInstaller.hideProgress(((PaintScreen) activityRef.get()));
                                }
                                // refreshed makes sure the end-of-extraction marker opens the
                                // faces dialog only once per task.
                                if (!refreshed) {
                                    refreshed = true;
                                    if (activityRef.get() != null) {
                                        ((PaintScreen) activityRef.get()).showFacesDialogOnUiThread();
                                    }
                                }
                            } else if (activityRef.get() != null) {
                                // Progress values other than 101 are shown as a percentage after
                                // progressLabel.
                                ModuleInstaller.showProgress(((PaintScreen) activityRef.get()), progress[0], progressLabel + ": " + progress[0] + " %");
                            }
                        }
                    }
                };

                mTask.execute(new Activity[]{this, null, null});

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {

            Uri uri = data.getData();


            try {
                cargarFicheroImagen(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back closes the top open panel in a fixed order: filters, share/save, preview, picker, add
     * menu, text editor. With none open it finishes, sets hasPendingResult so onPause dismisses
     * the tooltips, and frees the export bitmaps and shared files.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(com.braveno.R.id.scrollsFilterBasic).getVisibility() == View.VISIBLE) {
            findViewById(com.braveno.R.id.scrollsFilterBasic).setVisibility(View.GONE);
        } else if (findViewById(com.braveno.R.id.sharesaveLayout).getVisibility() == View.VISIBLE) {
            sharesaveLayoutcancelpressed(null);
        } else if (findViewById(com.braveno.R.id.imageprevioLayout).getVisibility() == View.VISIBLE) {
            findViewById(com.braveno.R.id.imageprevioLayout).setVisibility(View.GONE);
        } else if (findViewById(com.braveno.R.id.imagenesFondo).getVisibility() == View.VISIBLE) {
            findViewById(com.braveno.R.id.closeImagenesFondoButton).setVisibility(View.GONE);
            findViewById(com.braveno.R.id.imagenesFondo).setVisibility(View.GONE);
            setLayerButtonsVisibility(View.VISIBLE);
        } else if (findViewById(com.braveno.R.id.pluselements).getVisibility() == View.VISIBLE) {
            findViewById(com.braveno.R.id.pluselements).setVisibility(View.GONE);
        } else if (findViewById(com.braveno.R.id.texteditorLayout).getVisibility() == View.VISIBLE) {
            findViewById(com.braveno.R.id.texteditorLayout).setVisibility(View.GONE);
        } else {
            hasPendingResult = true;
            finish();

            releaseResources();

            clearCaches();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Missing extras throw a NullPointerException, so a launch without extras counts as a
            // normal edit with loadingProject false.
            loadingProject = getIntent().getExtras().getBoolean("loadProject");
            if (loadingProject) {
                projectLoadPending = true;
            }

            projectFileName = getIntent().getExtras().getString("fileNameOBJ");
        } catch (Exception e) {
            loadingProject = false;
        }
        try {
            shouldProcessImage = getIntent().getExtras().getBoolean("shouldProcessImage");
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(com.braveno.R.layout.activity_image_main);

        StickerPackRegistry.loadPacks(this);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Request code 2 is the one onRequestPermissionsResult checks. The screen starts in
            // either branch, because that handler calls initScreen whether or not permission is
            // granted.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            } else {
                initScreen();
            }
        } else {
            initScreen();
        }
    }

    /**
     * Saves the sticker book and destroys the rewarded ad listener before the export bitmap and
     * the shared image files are released.
     */
    @Override
    public void onDestroy() {
        StickerBookSaver.saveStickerBook(StickerPackRegistry.packs, this);
        if (AdRequestFactory.getInstance().listener != null) {
            RewardedVideoAd listener = AdRequestFactory.getInstance().listener;
            if (listener != null) {
                listener.destroy(this);
            }
        }

        releaseResources();
        clearCaches();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Tooltips are dismissed only when back is finishing the activity. A plain pause leaves
        // them up.
        if (hasPendingResult) {
            dismissTooltip(tooltipMain);
            dismissTooltip(tooltipSecond);
            dismissTooltip(tooltipThird);
            dismissTooltip(tooltipFourth);
            dismissTooltip(chooseFacesTooltip);
            dismissTooltip(tooltipFifth);
            dismissTooltip(layerDownTooltip);
            dismissTooltip(layerUpTooltip);
        }
        StickerBookSaver.saveStickerBook(StickerPackRegistry.packs, this);
        if (AdRequestFactory.getInstance().listener != null) {
            RewardedVideoAd listener = AdRequestFactory.getInstance().listener;
            if (listener != null) {
                listener.pause(this);
            }
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The screen starts even when permission is refused. A toast warns that saving is
        // declined, and the legacy DCIM save will then fail and be logged.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initScreen();
            } else {
                Toaster.show(this, getResources().getString(com.braveno.R.string.declinedsaving), Toast.LENGTH_LONG);
                initScreen();
            }
        }
    }

    @Override
    public void onResume() {
        if (AdRequestFactory.getInstance().listener != null) {
            RewardedVideoAd listener = AdRequestFactory.getInstance().listener;
            if (listener != null) {
                listener.resume(this);
            }
        }
        super.onResume();
    }

    /**
     * A new ad request goes out on every start, and the receiver is registered again after onStop
     * cleared it.
     */
    @Override
    public void onStart() {
        if (receiver == null) {
            registerActivityReceiver();
        }

        ((AdView) findViewById(com.braveno.R.id.adview)).loadAd(AdRequestFactory.getInstance().createAdRequest(this));

        super.onStart();
    }

    @Override
    public void onStop() {
        unregisterActivityReceiver();

        super.onStop();
    }

    /**
     * Toggles the add menu, closing every other panel when it opens.
     */
    public void plusCliked(View view) {
        if (findViewById(com.braveno.R.id.pluselements).getVisibility() == View.VISIBLE) {
            findViewById(com.braveno.R.id.pluselements).setVisibility(View.GONE);
        } else {
            findViewById(com.braveno.R.id.pluselements).setVisibility(View.VISIBLE);
            hideOtherPanels(com.braveno.R.id.pluselements);
        }
    }

    /**
     * Rebuilds outputBitmap from the unrotated resultBitmap with the total angle, so errors do not
     * pile up; three taps give 270. The preview keeps its first width so rotating does not change
     * the panel layout.
     */
    public void rotateImage(View view) {
        int anchoInicial = ((ImageView) findViewById(com.braveno.R.id.imagensinlogo)).getWidth();

        rotationDegrees = rotationDegrees + 90;
        Matrix matrix = new Matrix();

        matrix.postRotate(rotationDegrees);

        outputBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
        ((ImageView) findViewById(com.braveno.R.id.imagensinlogo)).setImageBitmap(outputBitmap);
        ((ImageView) findViewById(com.braveno.R.id.imagensinlogo)).getLayoutParams().width = anchoInicial;
    }

    /**
     * Same as rotateImage, for the sticker panel preview.
     */
    public void rotateImageWasap(View view) {
        int anchoInicial = ((ImageView) findViewById(com.braveno.R.id.imagenparawasap)).getWidth();

        rotationDegrees = rotationDegrees + 90;
        Matrix matrix = new Matrix();

        matrix.postRotate(rotationDegrees);

        outputBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
        ((ImageView) findViewById(com.braveno.R.id.imagenparawasap)).setImageBitmap(outputBitmap);
        ((ImageView) findViewById(com.braveno.R.id.imagenparawasap)).getLayoutParams().width = anchoInicial;
    }

    /**
     * Writes the selected PaintView to files/layers under one random name, as the serialized
     * Element (.obj) and the display bitmap rotated to the view's rotation (.png). The task
     * returns 0 on success and -1 on failure. If the rotation step throws, the unrotated bitmap is
     * written instead.
     */
    public void saveAsLayer(View view) {
        hideOtherPanels(-1);
        if (selectedView != null && selectedView instanceof PaintView) {

            Toaster.show(this, getResources().getString((com.braveno.R.string.saving_layer)), Toast.LENGTH_LONG);

            new AsyncTask<PaintView, Void, Integer>() {
                WeakReference<PaintScreen> screenRef = null;

                @Override
                protected Integer doInBackground(PaintView... params) {

                    // The weak reference is set in doInBackground. If the task fails before that
                    // line, onPostExecute finds it null and shows no toast.
                    screenRef = new WeakReference<PaintScreen>(PaintScreen.this);
                    PaintView pv = params[0];
                    Element element = serializeLayer(PaintScreen.this, pv);
                    if (element != null) {
                        File directory = getFilesDir();
                        File cacheFile = new File(directory, "layers");
                        FileOutputStream fos = null;

                        try {
                            if (!cacheFile.exists()) {
                                cacheFile.mkdirs();
                            }

                            String layerFileName = new RandomStringGenerator().generate();
                            File f = new File(cacheFile, layerFileName + ".obj");

                            ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(f));
                            objectOutputStream.writeObject(element);
                            objectOutputStream.close();

                            File capaFichero = new File(cacheFile, layerFileName + ".png");
                            fos = new FileOutputStream(capaFichero);
                            try {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(pv.getRotation());
                                Bitmap bm = pv.displayBitmap;
                                Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), pv.displayBitmap.getHeight(), matrix, true);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                bitmap.recycle();
                            } catch (Exception e) {
                                pv.displayBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            }
                            return 0;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return -1;
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    return -1;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    if (screenRef != null && screenRef.get() != null) {
                        if (result == 0) {
                            Toaster.show(screenRef.get(), getResources().getString((com.braveno.R.string.layersavedok)), Toast.LENGTH_LONG);
                        } else {
                            Toaster.show(screenRef.get(), getResources().getString((com.braveno.R.string.error_processing_image)), Toast.LENGTH_LONG);
                        }
                    }
                }

            }.execute((PaintView) selectedView);
        }
    }

    /**
     * With a named project the dialog offers overwrite (0) or a new name (2). Row 1 is an empty
     * spacer; tapping it opens the dialog again. A project without a name is saved directly.
     */
    public void saveClicked(View view) {
        if (projectFileName != null && !projectFileName.equals("")) {

            final NamedValue[] listItems = new NamedValue[]{
                    new NamedValue(getResources().getString(com.braveno.R.string.actualizar_proyecto_existente), com.braveno.R.drawable.ic_update),
                    new NamedValue("", 0),
                    new NamedValue(getResources().getString(com.braveno.R.string.crear_nuevo_proyecto), com.braveno.R.drawable.save_disk),
            };
            dialogOptionPicked = false;
            ListAdapter adapter = new ArrayAdapter<NamedValue>(this, android.R.layout.select_dialog_item, android.R.id.text1, listItems) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    TextView tv = v.findViewById(android.R.id.text1);
                    tv.setCompoundDrawablesWithIntrinsicBounds(listItems[position].value, 0, 0, 0);
                    tv.setCompoundDrawablePadding(
                            (int) (5 * getResources().getDisplayMetrics().density + 0.5f));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    return v;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        dialog.dismiss();
                        saveProject();
                    }
                    if (which == 1) {
                        dialog.dismiss();
                        saveClicked(null);
                    }
                    if (which == 2) {
                        dialog.dismiss();
                        projectFileName = "";
                        saveProject();
                    }
                }
            });

            View vv = getLayoutInflater().inflate(com.braveno.R.layout.dialog_tile, null);

            TextView title = vv.findViewById(com.braveno.R.id.title);

            title.setText(getResources().getString(com.braveno.R.string.choose_option));

            builder.setCustomTitle(vv);

            AlertDialog dialog = builder.create();
            ListView listView = dialog.getListView();
            ColorDrawable dividerColor = new ColorDrawable(getResources().getColor(com.braveno.R.color.greenoscuro));
            listView.setDivider(dividerColor);
            listView.setDividerHeight(3);
            dialog.show();
        } else {
            saveProject();
        }
    }

    /**
     * Writes outputBitmap as a PNG named by the pattern yyyyMMdd_HHmmss. From Android Q it goes
     * through MediaStore under Pictures; before that straight into a DCIM folder with a media scan
     * broadcast. The "logo" tag saves a copy with the logo; any other tag records an export
     * instead. shareOrShaveClickedFromButton must have set outputBitmap.
     */
    public void saveClickedFromButton(View view) {
        findViewById(com.braveno.R.id.sharesaveLayout).setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String relativeLocation = Environment.DIRECTORY_PICTURES + File.separator + "BraveNo";

            String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";

            final ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);

            final ContentResolver resolver = this.getContentResolver();

            Uri uri = null;
            OutputStream output = null;

            try {
                final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                uri = resolver.insert(contentUri, contentValues);

                // A null insert ends quietly without a toast, and the image is not saved.
                if (uri == null) {
                    return;
                }

                output = resolver.openOutputStream(uri);
                if (((String) view.getTag()).equals("logo")) {
                    Bitmap conLogo = addFusionLogo(getResources(), outputBitmap);
                    conLogo.compress(Bitmap.CompressFormat.PNG, 100, output);
                    conLogo.recycle();
                } else {
                    BitmapUtils.recordExport(this, 1);
                    outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                }
                Toaster.show(getApplicationContext(), getResources().getString(com.braveno.R.string.savedok), Toast.LENGTH_SHORT);

                Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                mediaScannerIntent.setData(contentUri);
                this.sendBroadcast(mediaScannerIntent);
            } catch (IOException e) {
                // After an I/O failure the MediaStore row that was just inserted is deleted, so no
                // empty entry remains.
                if (uri != null) {
                    resolver.delete(uri, null, null);
                }
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            FileOutputStream output = null;
            try {
                String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
                File storageDir = new File(dcimPath, "BraveNo");
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }

                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());


                File imageFile = new File(storageDir, timeStamp + ".png");

                output = new FileOutputStream(imageFile);
                Bitmap ultimoFilterBitmapRecuperadoPuntoPixelLadoParaSafe = null;
                if (((String) view.getTag()).equals("logo")) {

                    ultimoFilterBitmapRecuperadoPuntoPixelLadoParaSafe = addFusionLogo(getResources(), outputBitmap);

                    ultimoFilterBitmapRecuperadoPuntoPixelLadoParaSafe.compress(Bitmap.CompressFormat.PNG, 100, output);

                } else {

                    BitmapUtils.recordExport(this, 1);
                    outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                }

                Toaster.show(getApplicationContext(), getResources().getString(com.braveno.R.string.savedok), Toast.LENGTH_SHORT);

                Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri fileContentUri = Uri.fromFile(imageFile);
                mediaScannerIntent.setData(fileContentUri);
                this.sendBroadcast(mediaScannerIntent);

                if (ultimoFilterBitmapRecuperadoPuntoPixelLadoParaSafe != null) {
                    try {
                        ultimoFilterBitmapRecuperadoPuntoPixelLadoParaSafe.recycle();
                    } catch (Exception ignored) {
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sets outOfLimits on every PaintingView except the given view; null marks all of them.
     * ACTION_UP calls it with null after every gesture.
     */
    public void setFueraLimites(View view) {
        int childCount = paintBaseLayout.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            final View child = paintBaseLayout.getChildAt(i);
            if (child != view) {
                if (child instanceof PaintingView) {
                    final PaintingView layer = ((PaintingView) child);
                    layer.outOfLimits = true;
                }
            }
        }
    }

    /**
     * Writes cache/images/salida.png, shares it through the FileProvider named by the package name
     * plus ".fileprovider", and grants read access to the receiving app. clearCaches deletes this
     * folder. Each share overwrites the same file.
     */
    public void shareClickedFromButton(View view) {
        findViewById(com.braveno.R.id.sharesaveLayout).setVisibility(View.GONE);

        try {
            String fileName = (String) view.getTag();

            File cachePath = new File(getCacheDir(), "images");
            cachePath.mkdirs();
            File newFile = new File(cachePath, "salida.png");
            FileOutputStream fileOutputStream = new FileOutputStream(newFile);
            Bitmap ultimoFilterBitmapRecuperadoTarget = null;
            if (fileName.equals("logo")) {
                ultimoFilterBitmapRecuperadoTarget = addFusionLogo(getResources(), outputBitmap);

                ultimoFilterBitmapRecuperadoTarget.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

                BitmapUtils.recordShare(this, shareRequestId);

            } else {

                BitmapUtils.recordExport(this, 1);
                outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            }

            fileOutputStream.flush();
            fileOutputStream.close();

            if (ultimoFilterBitmapRecuperadoTarget != null) {
                try {
                    ultimoFilterBitmapRecuperadoTarget.recycle();
                } catch (Exception ignored) {
                }
            }

            Uri upLoadPath = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", newFile);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setData(upLoadPath);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, upLoadPath);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds outputBitmap from resultBitmap and rotationDegrees, saves or shares according to the
     * panel tag, then recycles it. This order is safe because both paths finish compressing before
     * they return.
     */
    public void shareOrShaveClickedFromButton(View view) {
        if (rotationDegrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            outputBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
        } else {
            outputBitmap = resultBitmap.copy(resultBitmap.getConfig(), true);
        }
        if (((String) ((RelativeLayout) findViewById(com.braveno.R.id.sharesaveLayout)).getTag()).equals("save")) {
            saveClickedFromButton(view);
        } else {
            shareClickedFromButton(view);
        }
        if (outputBitmap != null) {
            if (resultBitmap != null && resultBitmap != outputBitmap) {
                outputBitmap.recycle();
                outputBitmap = null;
            }
        }
    }

    public void sharesaveLayoutcancelpressed(View view) {
        findViewById(com.braveno.R.id.sharesaveLayout).setVisibility(View.GONE);
    }

    /**
     * Back to move mode: paint history cleared, brush bar hidden, zoom button shown as the move
     * icon in red, gestures turned on.
     */
    public void zoomSelected(View view) {
        hideOtherPanels(-1);
        hideHistoryArrows();

        brushSizeLayout.setVisibility(View.GONE);
        ((FloatingActionButton) findViewById(com.braveno.R.id.zoom)).setImageResource(com.braveno.R.drawable.ic_iconomover);

        ((FloatingActionButton) view).setBackgroundTintList(ColorStateList.valueOf(Color.RED));
        ((FloatingActionButton) findViewById(com.braveno.R.id.eraserFrente)).setBackgroundTintList(ColorStateList.valueOf(getAccentColor()));
        ((FloatingActionButton) findViewById(com.braveno.R.id.chooseFaces)).setBackgroundTintList(ColorStateList.valueOf(getAccentColor()));
        ((FloatingActionButton) findViewById(com.braveno.R.id.drawFrente)).setBackgroundTintList(ColorStateList.valueOf(getAccentColor()));

        setTouchEnabled(true);
    }

    /**
     * Static wrapper around buildElement. It returns null when the layer cannot be serialized.
     */
    public static Element serializeLayer(PaintScreen principal, PaintView layerActual) {
        return principal.buildElement(layerActual);
    }

    /**
     * Loads a text layer into the editor, the reverse of applyEditorToText: font size / 2 and
     * bubble size / 8. An odd size such as 41 shows as 20 and is saved back as 40. A typeface
     * missing from the spinner leaves its current choice.
     */
    public void loadTextIntoEditor(StickerText layer) {
        final EditText edittext = ((EditText) findViewById(com.braveno.R.id.TextEditor));
        final SeekBar fontSize = ((SeekBar) findViewById(com.braveno.R.id.seekBarSizeFont));

        final SeekBar dialogSize = ((SeekBar) findViewById(com.braveno.R.id.seekBarSizeDialog));
        final Spinner fontsSpinner = ((Spinner) findViewById(com.braveno.R.id.spinnerFonts));
        final Switch mirror = ((Switch) findViewById(com.braveno.R.id.Mirror));
        Button colorButton = ((Button) findViewById(com.braveno.R.id.colorTextButton));

        textColor = layer.textData.textColor;
        bubbleResId = layer.textData.burbujaSelected;
        edittext.setText(layer.textData.texto);
        fontSize.setProgress(layer.textData.fuenteSize / 2);
        dialogSize.setProgress(layer.textData.burbujaSize / 8);

        mirror.setChecked(layer.textData.mirror);
        colorButton.getBackground().setColorFilter(layer.textData.textColor, PorterDuff.Mode.SRC_ATOP);

        final List<String> fontNames = getFontNames(fontsSpinner);

        for (int i = 0; i < fontNames.size(); i++) {
            if (fontNames.get(i).equals(layer.textData.typeface)) {
                fontsSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Static wrapper that flattens the screen's canvas into resultBitmap.
     */
    public static void captureResult(PaintScreen screen) {
        screen.renderResultBitmap();
    }

    /**
     * Makes capa the selection, framed with a border while every other layer loses its border, and
     * syncs the spinner. Paint tools are hidden for text layers and inactive PaintViews: INVISIBLE
     * when tooltips are on, GONE otherwise. Selecting a different layer returns to move mode
     * through zoomSelected.
     */
    public void selectLayer(PaintingView capa) {
        boolean cambioActiva = false;
        boolean ocultaLayerHerramientas = false;
        if (capa != null && capa != selectedView) {
            cambioActiva = true;
        }

        if (capa != null && capa instanceof PaintView && !((PaintView) capa).active) {
            ocultaLayerHerramientas = true;
        }
        if (capa != null && capa instanceof StickerText) {
            ((ImageView) findViewById(com.braveno.R.id.ajustes)).setImageResource(com.braveno.R.drawable.ic_settings_48dp);
            ocultaLayerHerramientas = true;
        } else {
            ((ImageView) findViewById(com.braveno.R.id.ajustes)).setImageResource(com.braveno.R.drawable.settings);
        }
        if (ocultaLayerHerramientas) {
            if (showTooltips) {
                findViewById(com.braveno.R.id.eraserFrente).setVisibility(View.INVISIBLE);
                findViewById(com.braveno.R.id.chooseFaces).setVisibility(View.INVISIBLE);
                findViewById(com.braveno.R.id.drawFrente).setVisibility(View.INVISIBLE);
            } else {
                findViewById(com.braveno.R.id.eraserFrente).setVisibility(View.GONE);
                findViewById(com.braveno.R.id.chooseFaces).setVisibility(View.GONE);
                findViewById(com.braveno.R.id.drawFrente).setVisibility(View.GONE);
            }
        } else {
            findViewById(com.braveno.R.id.eraserFrente).setVisibility(View.VISIBLE);

            // Only a locked layer offers chooseFaces, and selecting one asks for its tooltip.
            if (capa != null && capa.locked) {
                findViewById(com.braveno.R.id.chooseFaces).setVisibility(View.VISIBLE);
                requestChooseFacesTooltip();
            } else {
                findViewById(com.braveno.R.id.chooseFaces).setVisibility(View.GONE);
            }
            findViewById(com.braveno.R.id.drawFrente).setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < paintBaseLayout.getChildCount(); i++) {
            View child = paintBaseLayout.getChildAt(i);

            if (child instanceof PaintingView && child != capa) {
                ((PaintingView) child).showBorder = false;
                child.invalidate();
            }
        }

        if (capa != null) {
            capa.showBorder = true;
            selectedView = capa;
            capa.invalidate();
        }

        if (imageItems != null) {
            for (int i = 0; i < imageItems.size(); i++) {
                if (imageItems.get(i).layer == capa) {
                    // setSelection is skipped when the spinner already shows this layer, so the
                    // spinner's own selection callback cannot loop back here.
                    Spinner sb = ((Spinner) findViewById(com.braveno.R.id.spinner));
                    if (sb.getSelectedItemPosition() != i) {
                        sb.setSelection(i);
                    }
                    break;
                }
            }
        }
        if (cambioActiva) {
            zoomSelected(findViewById(com.braveno.R.id.zoom));
        }
    }

    public static void openFacesDialog(PaintScreen screen, Activity activity, boolean cancelable) {
        screen.showFacesDialog(activity, cancelable);
    }

    /**
     * Returns a new bitmap rotated about its origin. The caller decides whether to recycle the
     * source.
     */
    public Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * A bubble choice from the picker replaces bubbleResId and updates the preview at once.
     */
    @Override
    public void onStepUpdated(Integer bubble, int position) {
        bubbleResId = bubble;
        refreshPreviewText();
    }

    /**
     * Starts mask editing at the front bitmap's pixel size, then selects the layer.
     * prepareMaskEditing has already selected it.
     */
    public final void editLayerMask(PaintView capa) {
        final int widht = capa.frontBitmap.getWidth();
        final int height = capa.frontBitmap.getHeight();
        prepareMaskEditing(capa, widht, height);
        selectLayer(capa);
    }

    /**
     * Reads the display names back from the spinner in adapter order, so the positions match those
     * used by setSelection.
     */
    public List<String> getFontNames(Spinner spinner) {
        int count = spinner.getAdapter().getCount();
        List<String> names = new ArrayList<String>(count);
        for (int i = 0; i < count; i++) {
            names.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return names;
    }

    /**
     * Reads the Element from files/layers/<name>.obj and rebuilds a layer with
     * AppHelpers.restoreLayer. The layer is selected only if it came back non-null; read errors
     * are logged.
     */
    public void loadSavedLayer(String layerName) {
        File directory = getFilesDir();
        File cacheFile = new File(directory, "layers");
        File layerFile = new File(cacheFile, layerName + ".obj");
        try {
            Element element = (Element) new ObjectInputStream(new FileInputStream(layerFile)).readObject();
            PaintView layer = AppHelpers.restoreLayer(this, renderScript, element, false);
            if (layer != null) {
                selectLayer(layer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every editor control into the layer's textData (font size ×2, bubble size ×8) and
     * renders the text bitmap. Bubble sizes below 5 render as 5.
     */
    public void applyEditorToText(StickerText pruebaText) {
        final EditText edittext = ((EditText) findViewById(com.braveno.R.id.TextEditor));
        final SeekBar fontSize = ((SeekBar) findViewById(com.braveno.R.id.seekBarSizeFont));

        final SeekBar dialogSize = ((SeekBar) findViewById(com.braveno.R.id.seekBarSizeDialog));
        final Spinner fontsSpinner = ((Spinner) findViewById(com.braveno.R.id.spinnerFonts));
        final Switch mirror = ((Switch) findViewById(com.braveno.R.id.Mirror));
        Button colorButton = ((Button) findViewById(com.braveno.R.id.colorTextButton));
        pruebaText.textData.textColor = textColor;
        pruebaText.textData.fuenteSize = fontSize.getProgress() * 2;
        pruebaText.textData.texto = edittext.getText().toString();
        pruebaText.textData.burbujaSize = dialogSize.getProgress() * 8;
        pruebaText.textData.typeface = fontsSpinner.getSelectedItem().toString();
        pruebaText.textData.mirror = mirror.isChecked();
        pruebaText.textData.burbujaSelected = bubbleResId;

        colorButton.getBackground().setColorFilter(pruebaText.textData.textColor, PorterDuff.Mode.SRC_ATOP);

        pruebaText.setPaintScreen(this);

        FontOption fuente = new FontOption();
        fuente.name = pruebaText.textData.texto;
        FontStyle style = new FontStyle();
        style.size = pruebaText.textData.fuenteSize;
        style.styleId = pruebaText.textData.textColor;

        style.fontName = pruebaText.textData.typeface;
        fuente.style = style;
        Bitmap bitmapfuente = pruebaText.renderText(fuente, pruebaText.textData.burbujaSize < 5 ? 5 : pruebaText.textData.burbujaSize);

        // Mirroring flips the bitmap here and also sets the view's scaleX to -1 below. The view
        // flip mirrors the bubble background and flips the text back, so only the bubble appears
        // mirrored.
        boolean mirrored = pruebaText.textData.mirror;
        if (mirrored) {
            Matrix matrix = new Matrix();

            matrix.postScale(-1, 1, bitmapfuente.getWidth() / 2.0f, bitmapfuente.getHeight() / 2.0f);

            Bitmap clean = Bitmap.createBitmap(bitmapfuente, 0, 0, bitmapfuente.getWidth(), bitmapfuente.getHeight(), matrix, true);
            pruebaText.setImageBitmap(clean);
            pruebaText.displayBitmap = clean;
        } else {
            pruebaText.setImageBitmap(bitmapfuente);
            pruebaText.displayBitmap = bitmapfuente;
        }
        pruebaText.setBackgroundResource(bubbleResId);

        if (mirrored) {
            pruebaText.baseScaleX = -1;
            pruebaText.setScaleX(-1);
        } else {
            pruebaText.baseScaleX = 1;
            pruebaText.setScaleX(1);
        }
    }

    /**
     * Saves the layer's transform first so the base translation, rotation and scale are current.
     * Any recycled bitmap or missing layout params gives null. Text layers get tipoElement 1 plus
     * their rendered bitmap and textData.
     */
    public final Element buildElement(PaintView layer) {
        Element element = new Element();
        layer.saveTransformState();
        boolean isText = layer instanceof StickerText;
        if (isText) {
            element.tipoElement = 1;
        }
        element.mBitmapFrente = layer.frontBitmap;
        if (element.mBitmapFrente != null && element.mBitmapFrente.isRecycled()) {
            return null;
        }
        element.mBitmapMascara = layer.paintBitmap;
        if (element.mBitmapMascara != null && element.mBitmapMascara.isRecycled()) {
            return null;
        }
        element.mBitmapFrenteColorOriginal = layer.originalColorBitmap;
        if (element.mBitmapFrenteColorOriginal != null && element.mBitmapFrenteColorOriginal.isRecycled()) {
            return null;
        }
        if (isText) {
            element.salidaConMascaraAplicada = layer.displayBitmap;
            if (element.salidaConMascaraAplicada != null && element.salidaConMascaraAplicada.isRecycled()) {
                return null;
            }
            element.textData = ((StickerText) layer).textData;
        }
        element.translationBaseX = layer.baseTranslationX;
        element.translationBaseY = layer.baseTranslationY;
        element.rotationBase = layer.baseRotation;
        if (layer.getLayoutParams() == null) {
            return null;
        }
        element.width = layer.getLayoutParams().width;
        element.height = layer.getLayoutParams().height;
        element.scaleBaseX = layer.baseScaleX;
        element.scaleBaseY = layer.baseScaleY;
        element.esFotoConPersonas = layer.locked;
        element.id = layer.elevationId;
        // Stores the shared instance counter along with this layer's own id.
        element.contador = PaintingView.instanceCounter;
        Convolver convolver = layer.convolver;
        if (convolver != null) {
            element.seekBarVignetteProgress = convolver.vignette;
            element.seekBarContrastProgress = convolver.contrast;
            element.seekBarBrilloProgress = convolver.brightness;
            element.seekBarHueProgress = convolver.hue;
            element.seekBarSaturationProgress = convolver.saturation;
            element.seekBarTemperatureProgress = convolver.temperature;
            element.seekBarTintProgress = convolver.tint;
        }
        return element;
    }

    /**
     * Only PaintView layers change the brush. The stroke width is converted from view pixels to
     * bitmap pixels, and the blur radius is one third of it.
     */
    public final void updateBrushPaint(PaintingView view) {
        if (view instanceof PaintView) {
            PaintView layer = (PaintView) view;
            // Paint starts with stroke width 0, so the first call always takes the else branch and
            // sets width = brushSize. Later calls scale it: display bitmap 2000 tall in a 1000 px
            // view with brushSize 33 gives 66 px and blur 21.78.
            if (layer != null && layer.getWidth() > 0 && layer.frontBitmap != null && brushPaint.getStrokeWidth() > 0.0f
                    && layer.getHeight() > 0) {
                // stroke width measured in bitmap pixels of the layer
                brushPaint.setStrokeWidth(layer.displayBitmap.getHeight() * 1.0f / layer.getHeight() * (float) brushSize);
                brushPaint.setMaskFilter(new BlurMaskFilter(brushPaint.getStrokeWidth() * 0.33f, BlurMaskFilter.Blur.NORMAL));
            } else {
                brushPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                brushPaint.setStrokeWidth(brushSize);
            }
            // The red highlight paint is copied from the brush once. After that it gets the
            // unscaled brushSize and a blur of one third of it.
            if (highlightPaint == null) {
                highlightPaint = new Paint(brushPaint);
                highlightPaint.setColor(Color.RED);
            }
            highlightPaint.setMaskFilter(brushPaint.getMaskFilter());
            highlightPaint.setStrokeWidth(brushSize);
            highlightPaint.setMaskFilter(new BlurMaskFilter(highlightPaint.getStrokeWidth() * 0.33f, BlurMaskFilter.Blur.NORMAL));
        }
    }

    /**
     * Builds a fresh mask from the display bitmap, marks the layer inactive and selects it. It
     * creates a square indicator bitmap half of viewWidth on a side and a RenderScriptHolder, then
     * posts RedrawLoop to the layer's message queue with these canvases.
     */
    public final void prepareMaskEditing(final PaintView capa, final int viewWidth, final int viewHeight) {
        capa.createMaskBitmap(capa.displayBitmap);
        capa.active = false;

        selectLayer(capa);

        int indicatorSize = viewWidth / 2;
        Bitmap bitmapFormaIndicador = Bitmap.createBitmap(indicatorSize, indicatorSize, Bitmap.Config.ARGB_8888);
        Canvas canvasFormaIndicador = new Canvas(bitmapFormaIndicador);

        Canvas canvasColores = new Canvas(capa.displayBitmap);

        capa.scriptIntrinsic = new RenderScriptHolder(this, renderScript);

        SpinnerView spin = new SpinnerView(indicatorSize, indicatorSize, getResources().getColor(com.braveno.R.color.colorPrimary), getResources().getColor(com.braveno.R.color.colorAccent));

        capa.post(new RedrawLoop(this, capa, spin, canvasFormaIndicador, bitmapFormaIndicador, canvasColores, viewWidth, viewHeight));
    }

    /**
     * Adds a picked or cached image as a centred, fitted, selected Sticker, decoded to fit within
     * half the screen. Decode errors propagate, and callers only log them.
     */
    public final void cargarFicheroImagen(Uri uri) throws Exception {
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int tamImagenAlto = size.y / 2;
        int tamImgenAncho = size.x / 2;

        Bitmap imagenFichero = BitmapUtils.decodeScaled(true, PaintScreen.this, uri, tamImgenAncho, tamImagenAlto);

        final Sticker layer = new Sticker(context);
        layer.setBackgroundColor(Color.TRANSPARENT);
        layer.setPaintScreen(this);

        layer.setImageBitmapMascarayFrent(this, renderScript, imagenFichero);
        if (pendingInsertType == 3) {
            showFondoActivaTooltip();
        }
        layer.refreshScreen();

        layer.setImageBitmap(layer.displayBitmap);

        FrameLayout.LayoutParams photoParams = (new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        photoParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        addLayer(layer, photoParams);
        selectLayer(layer);
    }

    /**
     * Returns a new copy of outputBitmap with the logo drawn near the bottom right. The caller
     * owns and recycles the result, and the source is not changed.
     */
    public static Bitmap addFusionLogo(Resources resources, Bitmap outputBitmap) {
        int ancho = outputBitmap.getWidth();
        int alto = outputBitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        Canvas canvas = new Canvas(result);
        if (!outputBitmap.isRecycled()) {
            canvas.drawBitmap(outputBitmap, 0, 0, paint);
        }

        Bitmap bitmapLogo = BitmapFactory.decodeResource(resources, com.braveno.R.drawable.fusionlogo);

        float anchoF = ancho;

        // logo takes 15% of the image width, placed at the bottom right corner
        float porcetenatje = (float) (anchoF * 0.15 / (float) bitmapLogo.getWidth());
        Matrix transform = new Matrix();
        transform.postScale(porcetenatje, porcetenatje);
        RectF bounds = new RectF(0, 0, bitmapLogo.getWidth(), bitmapLogo.getHeight());
        transform.mapRect(bounds);

        // Example: a 1000-wide picture and a 400×200 logo give scale 0.375, so the logo is 150×75,
        // placed at x 850 and y = height - 82.5, which leaves a gap of 7.5 px below it.
        transform.postTranslate(anchoF - bounds.width() * 1.0f, alto - bounds.height() * 1.1f);

        if (!bitmapLogo.isRecycled()) {
            canvas.drawBitmap(bitmapLogo, transform, paint);
        }
        bitmapLogo.recycle();

        return result;
    }

    /**
     * Standard insertion: fitted to the canvas and treated as a main layer, so a landscape image
     * may be turned.
     */
    public void addLayer(PaintView layer, FrameLayout.LayoutParams params) {
        addLayerToCanvas(layer, params, true, false);
    }

    /**
     * Adds the view and a thumbnail 50dp wide keeping its aspect (150 px wide gives 75 px tall for
     * a 2:1 image). With shouldFit it sizes the layer to the measured canvas or, before layout, to
     * the screen minus 200dp of height.
     */
    public final void addLayerToCanvas(PaintView layer, FrameLayout.LayoutParams params, boolean shouldFit, boolean isExtraLayer) {
        paintBaseLayout.addView(layer, params);
        if (layer.displayBitmap != null && !layer.displayBitmap.isRecycled()) {
            imageItems.add(new ImageItem(getResources().getString(com.braveno.R.string.Frente), Bitmap.createScaledBitmap(layer.displayBitmap, (int) AppHelpers.dpToPx(50.0f), ((int) AppHelpers.dpToPx(50.0f)) * layer.displayBitmap.getHeight() / layer.displayBitmap.getWidth(), true), layer));
        }

        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }


        if (shouldFit) {
            if (paintBaseLayout.getWidth() > 0) {
                fitLayerSize(layer, paintBaseLayout.getWidth(), paintBaseLayout.getHeight());
            } else {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int dimensionFija = size.y;
                int anchoMaximo = size.x;
                int altoMaximo = dimensionFija - (int) AppHelpers.dpToPx(200.0f);

                if (layer.displayBitmap != null) {

                    // Before layout, a landscape main layer is laid out with width and height
                    // swapped and baseRotation -90. Example: screen 1080×2220 at density 3, so the
                    // height limit is 1620; a 2000×1000 image tries 2160, which is over the limit,
                    // so the params become 1620×810 and show as 810×1620 once rotated.
                    if (!isExtraLayer && layer.displayBitmap.getWidth() > layer.displayBitmap.getHeight()) {

                        // landscape image shown rotated to fill the portrait screen
                        if (layer.displayBitmap != null && layer.displayBitmap.getHeight() > 0) {
                            int anchoMaxHorizontalAttempt = layer.displayBitmap.getWidth() * anchoMaximo / layer.displayBitmap.getHeight();

                            int altoReal = altoMaximo;
                            int anchoReal = anchoMaximo;
                            if (anchoMaxHorizontalAttempt > altoMaximo) {
                                anchoReal = layer.displayBitmap.getHeight() * altoMaximo / layer.displayBitmap.getWidth();
                            } else {
                                altoReal = anchoMaxHorizontalAttempt;
                            }

                            layer.getLayoutParams().width = altoReal;
                            layer.getLayoutParams().height = anchoReal;
                        }
                        layer.baseRotation = -90;
                        layer.setRotationP(0);
                    } else {
                        fitLayerSize(layer, anchoMaximo, altoMaximo);
                    }
                }
            }
        }
    }

    /**
     * Runs the layer's Convolver in place on its front allocation, syncs that allocation, and
     * redraws. Non-PaintView layers do nothing, and a layer without a Convolver is only redrawn.
     */
    public final void applyConvolver(PaintingView view) {
        if (view instanceof PaintView) {
            PaintView layer = (PaintView) view;
            Convolver convolver = layer.convolver;
            if (convolver != null) {
                Allocation allocation = layer.frontAllocation;
                convolver.apply(allocation, allocation);
                layer.frontAllocation.syncAll(128);
            }
            layer.redrawCanvas();
        }
    }

    /**
     * Distance between pointers 0 and 1, so it needs two fingers down. Example: fingers 3 px and 4
     * px apart on the two axes give 5.
     */
    public static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(y * y + x * x);
    }

    /**
     * Fits the bitmap inside width×height keeping its aspect. Example: 1000×500 in 800×1200 gives
     * 800×400; 500×1000 in 800×1200 would need 1600 of height, so it becomes 600×1200.
     */
    public final void fitLayerSize(PaintView layer, int width, int height) {
        Bitmap displayBitmap = layer.displayBitmap;
        if (displayBitmap != null && displayBitmap.getHeight() > 0) {
            int fittedHeight = layer.displayBitmap.getHeight() * width / layer.displayBitmap.getWidth();
            if (fittedHeight > height) {
                width = layer.displayBitmap.getWidth() * height / layer.displayBitmap.getHeight();
            } else {
                height = fittedHeight;
            }
            layer.getLayoutParams().width = width;
            layer.getLayoutParams().height = height;
        }
    }

    /**
     * Attaches an extraction's mask and front images on the UI thread, shows the layer-order
     * tooltip for an unlocked layer, selects the layer and marks it active in the background.
     */
    public void applyMaskResult(final Bitmap mask, final Bitmap front, final PaintView layer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layer.setBackgroundColor(Color.TRANSPARENT);
                layer.setImageBitmapMascarayFrent(renderScript, mask, front, front, front.getWidth(), front.getHeight(), false);
                layer.refreshScreen();
                layer.setImageBitmap(layer.displayBitmap);
                if (!layer.locked) {
                    showFondoActivaTooltip();
                }
                selectLayer(layer);
                activateLayerAsync(layer);
            }
        });
    }

    /**
     * Row 0 keeps only the faces, row 2 removes them, and the empty row 1 reopens the same dialog.
     * A non-cancelable dialog can only be closed by choosing a row.
     */
    public final void showFacesDialog(final Activity activity, final boolean cancelable) {
        final NamedValue[] listItems = new NamedValue[]{
                new NamedValue(getResources().getString(com.braveno.R.string.show_only_faces), com.braveno.R.drawable.ic_face),
                new NamedValue("", 0),
                new NamedValue(getResources().getString(com.braveno.R.string.remove_faces), com.braveno.R.drawable.ic_bsicon_walk),
        };
        dialogOptionPicked = false;
        ListAdapter adapter = new ArrayAdapter<NamedValue>(this, android.R.layout.select_dialog_item, android.R.id.text1, listItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = v.findViewById(android.R.id.text1);
                tv.setCompoundDrawablesWithIntrinsicBounds(listItems[position].value, 0, 0, 0);
                tv.setCompoundDrawablePadding(
                        (int) (5 * getResources().getDisplayMetrics().density + 0.5f));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                return v;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (!cancelable) {
            builder.setCancelable(false);
        }

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    dialog.dismiss();
                    applyFaceMask(PaintScreen.this, false);
                }
                if (which == 1) {
                    dialog.dismiss();
                    openFacesDialog(PaintScreen.this, activity, cancelable);
                }
                if (which == 2) {
                    dialog.dismiss();
                    applyFaceMask(PaintScreen.this, true);
                }
            }
        });

        View vv = getLayoutInflater().inflate(com.braveno.R.layout.dialog_tile, null);

        TextView title = vv.findViewById(com.braveno.R.id.title);

        title.setText(getResources().getString(com.braveno.R.string.choose_option));

        builder.setCustomTitle(vv);

        AlertDialog dialog = builder.create();
        ListView listView = dialog.getListView();
        ColorDrawable dividerColor = new ColorDrawable(getResources().getColor(com.braveno.R.color.greenoscuro));
        listView.setDivider(dividerColor);
        listView.setDividerHeight(3);
        dialog.show();
    }

    /**
     * Expects selectedView to be a PaintView, because of the cast. It rebuilds the mask at display
     * bitmap size, runs FaceEffectApplier on that layer, and tints chooseFaces as the active tool.
     */
    public static void applyFaceMask(PaintScreen screen, boolean removeFaces) {
        screen.hideHistoryArrows();
        PaintView layer = (PaintView) screen.selectedView;
        screen.prepareMaskEditing(layer, layer.displayBitmap.getWidth(), ((PaintView) screen.selectedView).displayBitmap.getHeight());
        new FaceEffectApplier().applyFaceEffect(screen, (PaintView) screen.selectedView, 1, 0, removeFaces);
        ((FloatingActionButton) screen.findViewById(com.braveno.R.id.chooseFaces)).setBackgroundTintList(ColorStateList.valueOf(Color.RED));
        ((FloatingActionButton) screen.findViewById(com.braveno.R.id.zoom)).setBackgroundTintList(ColorStateList.valueOf(screen.getAccentColor()));
        ((FloatingActionButton) screen.findViewById(com.braveno.R.id.zoom)).setImageResource(com.braveno.R.drawable.ic_ok);
        ((FloatingActionButton) screen.findViewById(com.braveno.R.id.drawFrente)).setBackgroundTintList(ColorStateList.valueOf(screen.getAccentColor()));
        ((FloatingActionButton) screen.findViewById(com.braveno.R.id.eraserFrente)).setBackgroundTintList(ColorStateList.valueOf(screen.getAccentColor()));
    }

    /**
     * The helper is created once and reused until releaseResources clears it. Its result is
     * written into the layer's display allocation from the front and mask allocations.
     */
    public void applyBlur(PaintView layer) {
        if (blurHelper == null) {
            blurHelper = new BlurHelper(renderScript);
        }
        blurHelper.setWidth(layer.frontBitmap.getWidth());
        blurHelper.setHeight(layer.frontBitmap.getHeight());
        blurHelper.setInputAllocation(layer.frontAllocation);
        blurHelper.setMaskAllocation(layer.maskAllocation);
        Allocation allocation = layer.displayAllocation;
        blurHelper.run(allocation, allocation);
    }

    /**
     * Sizes and centres the canvas for a new ad height. Without a project it runs again on each
     * new height; with one it runs only the first time and then starts the single project load. A
     * ratio of -1 skips everything.
     */
    public void adjustLayoutForAds(float adsHeight) {
        if (adsHeight == lastAdsHeight) {
            return;
        }
        lastAdsHeight = adsHeight;
        String aspect = "H aspectHWFondo" + aspectRatioFondo;
        if (aspectRatioFondo != -1.0f) {
            if (!loadingProject || projectLoadPending) {
                projectLoadPending = false;
                float footer = AppHelpers.dpToPx(70.0f);
                Point size = new Point();
                Display display = getWindowManager().getDefaultDisplay();
                display.getSize(size);
                int altoPantalla = size.y;
                // Example: a 2220 px screen at density 3 with a 150 px ad leaves 2220 - 210 - 150
                // = 1860. A ratio of 2.0 gives a width of 930 unless layoutCapaPadre has a
                // measured size.
                float altoDisponible = altoPantalla - footer - adsHeight;
                int anchoExacto = (int) (altoDisponible / aspectRatioFondo);
                PaintView fondo = layoutCapaPadre;
                int width;
                if (fondo != null) {
                    if (fondo.baseRotation == 0.0f) {
                        width = fondo.getWidth();
                    } else {
                        width = fondo.getHeight();
                    }
                } else {
                    width = 0;
                }
                if (width != 0) {
                    anchoExacto = width;
                }
                paintBaseLayout.getLayoutParams().width = anchoExacto;
                PaintView fondo1 = layoutCapaPadre;
                int height;
                if (fondo1 != null) {
                    if (fondo1.baseRotation == 0.0f) {
                        height = fondo1.getHeight();
                    } else {
                        height = fondo1.getWidth();
                    }
                } else {
                    height = 0;
                }
                // With no measured size the height is width × ratio minus 100dp: 930 × 2 - 300 =
                // 1560. That leaves 300 px, half of which (150) becomes the top margin.
                if (height == 0) {
                    height = (int) (anchoExacto * aspectRatioFondo - AppHelpers.dpToPx(100.0f));
                }
                int margin = (int) (altoDisponible - height);
                ((View) paintBaseLayout.getParent()).getLayoutParams().width = anchoExacto;
                ((View) paintBaseLayout.getParent().getParent()).getLayoutParams().width = anchoExacto;
                ((RelativeLayout.LayoutParams) ((View) paintBaseLayout.getParent().getParent()).getLayoutParams())
                        .setMargins(0, margin / 2, 0, 0);
                ((RelativeLayout.LayoutParams) paintBaseLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams) ((View) paintBaseLayout.getParent()).getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams) ((View) paintBaseLayout.getParent().getParent()).getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                paintBaseLayout.getLayoutParams().height = height;
            }
            // loadProject sets projectLoadStarted, so a project loads once whatever the height changes.
            if (loadingProject && !projectLoadStarted) {
                loadProject();
            }
        }
    }

    /**
     * Confirms removing the current selection, showing its picture. A text layer is drawn through
     * its drawing cache so the bubble appears. OK removes selectedView, not the parameter.
     */
    public void confirmDeleteLayer(Context context, final PaintView capaSeleccionada) {
        AlertDialog.Builder alertadd = new AlertDialog.Builder(context, com.braveno.R.style.MyDialogTheme);

        alertadd.setTitle(getString(com.braveno.R.string.deleteLayerTitle));

        alertadd.setNegativeButton(getString(com.braveno.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int sumthin) {
                dialog.dismiss();
            }
        });

        alertadd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int sumthin) {
                removeLayer(selectedView);
                selectLayer(null);
            }
        });

        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(com.braveno.R.layout.dialog_remove, null);
        ImageView imagenDialogo = ((ImageView) dialogView.findViewById(com.braveno.R.id.dialog_remove_imageview));

        if (capaSeleccionada instanceof StickerText) {
            capaSeleccionada.setDrawingCacheEnabled(true);
            capaSeleccionada.buildDrawingCache(true);
            Bitmap drawingCache;
            if (capaSeleccionada.getDrawingCache() == null) {
                drawingCache = Bitmap.createBitmap(capaSeleccionada.getWidth(), capaSeleccionada.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(drawingCache);
                capaSeleccionada.draw(canvas);
            } else {
                drawingCache = Bitmap.createBitmap(capaSeleccionada.getDrawingCache());
            }
            capaSeleccionada.setDrawingCacheEnabled(false);
            imagenDialogo.setImageBitmap(drawingCache);
        } else {
            imagenDialogo.setImageBitmap(capaSeleccionada.displayBitmap);
        }

        alertadd.setView(dialogView);

        alertadd.setMessage(getString(com.braveno.R.string.deleteLayer));

        AlertDialog dia = alertadd.create();

        dia.show();
    }

    /**
     * Only a tap of under 200 ms from finger down changes the selection. Of the layers whose
     * hitTestPoint contains the raw screen point, the one with the highest elevationId wins.
     * Tapping empty space keeps the current selection.
     */
    public void handleTapSelection(MotionEvent event) {
        long elapsed = event.getEventTime() - lastTouchTime;
        PaintingView selection = null;
        // only a short tap selects the touched layer
        if (elapsed < 200L) {
            int childCount = paintBaseLayout.getChildCount();
            for (int i = childCount - 1; i >= 0; i--) {
                final View child = paintBaseLayout.getChildAt(i);

                if (child instanceof PaintingView) {
                    final PaintingView layer = ((PaintingView) child);

                    boolean contiene = layer.hitTestPoint(event.getRawX(), event.getRawY());

                    if (contiene) {
                        if (selection == null || layer.elevationId > selection.elevationId) {
                            selection = layer;
                        }
                    }
                }
            }

            if (selection != null) {
                selectLayer(selection);
            }
        }
    }

    /**
     * Closes the picker and opens a preview of the chosen image, telling the preview whether the
     * URI is a local file.
     */
    @Override
    public void onDownloadRequested(String name, Context context, Uri uri, int position, String path, JSONObject json,
                                String label, int type, boolean remote) {
        findViewById(com.braveno.R.id.imagenesFondo).setVisibility(View.GONE);
        findViewById(com.braveno.R.id.closeImagenesFondoButton).setVisibility(View.GONE);
        setLayerButtonsVisibility(View.VISIBLE);
        showImagePreview(context, uri, path, "file".equals(uri.getScheme()));
    }

    /**
     * Builds the starting layers. fondo sets the canvas ratio and becomes layoutCapaPadre; the
     * mask and front copies become a second, extra layer. mainView is created with its own
     * Convolver but is not added to the layout here. Afterwards the layout-ready listener and the
     * gesture handler are installed.
     */
    public final void setupImages(final Bitmap bmFondo, final Bitmap bmMascara1, final Bitmap bmFrente) {

        if (bmFondo != null) {
            aspectRatioFondo = bmFondo.getHeight() * 1.0f / bmFondo.getWidth();

            baseWidth = bmFondo.getWidth();
            baseHeight = bmFondo.getHeight();
            bindViews();
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            baseWidth = size.x / 2;
            baseHeight = size.y / 2;

            aspectRatioFondo = baseHeight / (baseWidth * 1.0f);
            bindViews();
        }

        mainView = new PaintView(context);
        mainView.convolver = new Convolver(renderScript);
        final PaintView pvFondo = new PaintView(context);

        pvFondo.setBackgroundColor(Color.TRANSPARENT);
        pvFondo.setScaleType(ImageView.ScaleType.MATRIX);
        pvFondo.setPadding(0, 0, 0, 0);

        layoutCapaPadre = pvFondo;

        final PaintView pvFrente = new PaintView(context);
        pvFrente.setBackgroundColor(Color.TRANSPARENT);
        pvFrente.setScaleType(ImageView.ScaleType.MATRIX);
        pvFrente.setPadding(0, 0, 0, 0);

        try {
            if (bmMascara1 != null) {
                // When a mask is given, a front bitmap is required. Both are copied as mutable
                // bitmaps, and each original is recycled only if the copy is a new object.
                Bitmap bitmapMascara = bmMascara1.copy(bmMascara1.getConfig(), true);

                Bitmap bitmapfrente = bmFrente.copy(bmFrente.getConfig(), true);
                if (bitmapfrente != bmFrente) {
                    bmFrente.recycle();
                }

                if (bmMascara1 != bitmapMascara) {
                    bmMascara1.recycle();
                }

                pvFrente.setPaintScreen(this);
                pvFrente.setImageBitmapMascarayFrent(renderScript, bitmapMascara, bitmapfrente, bitmapfrente, bitmapfrente.getWidth(), bitmapfrente.getHeight());
            }

            pvFondo.setPaintScreen(this);

            if (bmFondo != null) {
                pvFondo.setImageBitmapMascarayFrent(this, renderScript, bmFondo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        pvFondo.setAdjustViewBounds(true);
        pvFrente.setAdjustViewBounds(true);

        if (bmFrente != null) {
            pvFrente.refreshScreen();


            pvFrente.setImageBitmap(pvFrente.displayBitmap);
        }

        if (bmFondo != null) {
            pvFondo.refreshScreen();
            pvFondo.setImageBitmap(pvFondo.displayBitmap);
        }

        int width = FrameLayout.LayoutParams.WRAP_CONTENT;
        int height = FrameLayout.LayoutParams.WRAP_CONTENT;
        int positionX = Gravity.CENTER;
        if (bmFondo != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, positionX);

            addLayer(pvFondo, layoutParams);
        }

        if (bmFrente != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, positionX);

            // The front layer is added as an extra layer, so a landscape front image is fitted
            // instead of turned -90 degrees.
            addLayerToCanvas(pvFrente, layoutParams, true, true);
        }

        LayoutReadyListener listener = new LayoutReadyListener(this, bmFrente, pvFrente, pvFondo);
        paintBaseLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);

        // Gesture handler for the whole canvas. It swallows all touches while the text editor or
        // filter panel is open, drags with one finger, and scales and rotates with two. The
        // transform is saved when the last finger lifts.
        paintBaseLayout.setOnTouchListener(new View.OnTouchListener() {
            float startRotacion = 0;
            private float touchAngle = 0;
            private float[] angleSamples = null;
            private boolean rotationEnabled = true;
            View linearBarriaSuaveLayout;

            {
                Boolean.valueOf(false);
                linearBarriaSuaveLayout = null;
            }

            // Angle of the line from pointer 1 to pointer 0 in degrees. Example: fingers at (0,0)
            // and (100,100) give -135; moving the second to (0,100) gives -90, a 45 degree turn.
            private float angle(MotionEvent event) {
                double delta_x = (event.getX(0) - event.getX(1));
                double delta_y = (event.getY(0) - event.getY(1));
                double radians = Math.atan2(delta_y, delta_x);
                return (float) Math.toDegrees(radians);
            }

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (linearBarriaSuaveLayout == null) {
                    linearBarriaSuaveLayout = findViewById(com.braveno.R.id.texteditorLayout);
                }
                if (linearBarriaSuaveLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }
                if (scrollsFilterLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:

                        lastTouchTime = event.getEventTime();

                        if (touchEnabled) {
                            start.set(event.getX(), event.getY());
                            touchMode = DRAG;
                            angleSamples = null;
                            if (bitmapPaint == null) {
                                bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                                bitmapPaint.setAntiAlias(true);
                                bitmapPaint.setDither(true);
                                bitmapPaint.setFilterBitmap(true);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        if (touchEnabled) {
                            // A short tap may select a different layer before the transform is
                            // saved, so the saved transform belongs to whichever layer is selected
                            // afterwards.
                            handleTapSelection(event);

                            setFueraLimites(null);
                            touchMode = NONE;
                            lastScale = defaultScale;
                            if (rotationEnabled) {
                                for (PaintingView paintingView : getSelectedViews()) {
                                    paintingView.saveTransformState();
                                }
                            }
                        }
                        // releasing the last finger also ends the gesture below
                    case MotionEvent.ACTION_POINTER_UP:
                        if (touchEnabled) {
                            touchMode = NONE;
                            lastScale = defaultScale;
                            angleSamples = null;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (touchEnabled) {
                            oldDist = spacing(event);
                            // Fingers closer than 10 px keep the current mode, which avoids a huge
                            // scale ratio from a tiny starting spacing. Rotation tracking still
                            // starts.
                            if (oldDist > 10f) {
                                start.set(event.getX(), event.getY());
                                center.set((event.getX(1) + event.getX(0)) / 2.0f, (event.getY(1) + event.getY(0)) / 2.0f);
                                touchMode = ZOOM;
                            }
                            // angleSamples is non-null only from second finger down until a finger
                            // lifts, and it gates the rotation branch in ACTION_MOVE.
                            angleSamples = new float[4];
                            startRotacion = angle(event);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:

                        if (touchEnabled) {

                            if (touchMode == PINCH_START) {
                                newDist = spacing(event);
                                if (!(newDist - oldDist > 5.0f) && !(newDist - oldDist < -5.0f)) {
                                    start.set(event.getX(), event.getY());
                                    touchMode = DRAG;
                                } else {
                                    touchMode = ZOOM;
                                }
                            } else if (touchMode == DRAG) {
                                if (rotationEnabled) {
                                    for (PaintingView paintingView : getSelectedViews()) {
                                        // The offset is always measured from start, so
                                        // setTranslationP receives the total drag, not the step
                                        // since the last event.
                                        paintingView.setTranslationP(event.getX() - start.x, event.getY() - start.y);
                                    }
                                }
                            } else if (touchMode == ZOOM) {
                                newDist = spacing(event);
                                if (newDist > 10.0f) {
                                    // Scale is relative to the spacing at gesture start, for
                                    // example 300 px against 200 px gives 1.5.
                                    float scalePinch = newDist / oldDist;
                                    if (rotationEnabled) {
                                        for (PaintingView paintingView : getSelectedViews()) {
                                            paintingView.setScaleP(scalePinch);
                                        }
                                    }
                                }

                                if (rotationEnabled) {
                                    if (angleSamples != null) {
                                        touchAngle = angle(event);
                                        float deltaAngle = touchAngle - startRotacion;
                                        if (rotationEnabled) {
                                            for (PaintingView paintingView : getSelectedViews()) {
                                                paintingView.setRotationP(deltaAngle);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Stores and echoes the flag that the gesture handler checks before any move, zoom or tap
     * selection.
     */
    public boolean setTouchEnabled(boolean newTouchEnabled) {
        touchEnabled = newTouchEnabled;
        return newTouchEnabled;
    }

    /**
     * Frees what only exports and edits in progress hold: the composed result and the blur helper.
     */
    public void releaseResources() {
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }
        // Setting the field to null keeps a later renderResultBitmap from recycling the same
        // bitmap twice.
        resultBitmap = null;
        blurHelper = null;
    }

    /**
     * Removes the shared export images (cache/images).
     */
    public void clearCaches() {
        AppHelpers.deleteSharedImages(this);
    }

    // No control paints every layer at once
    public boolean isApplyToAll() {
        return false;
    }

    /**
     * Layers in child order, which is the order they were added, not elevation order.
     */
    public List<PaintingView> getPaintingViews() {
        List<PaintingView> views = new ArrayList<>();
        for (int i = 0; i < paintBaseLayout.getChildCount(); i++) {
            if (paintBaseLayout.getChildAt(i) instanceof PaintingView) {
                views.add((PaintingView) paintBaseLayout.getChildAt(i));
            }
        }
        return views;
    }

    /**
     * Shows the layer's image cut by its painted mask: white keeps a pixel, black cuts it.
     */
    public void applyEffect(PaintView layer) {
        int width = layer.displayBitmap.getWidth();
        int height = layer.displayBitmap.getHeight();
        Bitmap work = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] front = new int[width * height];
        int[] mask = new int[width * height];
        layer.frontAllocation.copyTo(work);
        work.getPixels(front, 0, width, 0, 0, width, height);
        layer.paintAllocation.copyTo(work);
        work.getPixels(mask, 0, width, 0, 0, width, height);
        for (int i = 0; i < front.length; i++) {
            // Keeps RGB and scales alpha by the mask's red channel: alpha 255 with mask red 128
            // gives 255 × 128 / 255 = 128. Only the red channel of the mask is read.
            front[i] = (front[i] & 0x00FFFFFF) | ((Color.alpha(front[i]) * Color.red(mask[i]) / 255) << 24);
        }
        work.setPixels(front, 0, width, 0, 0, width, height);
        layer.displayAllocation.copyFrom(work);
        work.recycle();
    }

    /**
     * Shows the layer again after its images changed outside an edit.
     */
    public void refreshLayerBitmap(PaintView layer) {
        layer.redrawCanvas();
    }

    /**
     * The background save of a project; ProjectSaveTask reads the screen from it.
     */
    public abstract class ProjectSaver extends AsyncTask<Void, Void, Void> {
        /**
         * Gives ProjectSaveTask, which receives the saver, a path back to the activity.
         */
        public final PaintScreen screen = PaintScreen.this;
    }

    public void showCrop(View v) {
    }
}
