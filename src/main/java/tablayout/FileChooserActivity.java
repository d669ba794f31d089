/*
 * The activity hosts a two-tab pager of chooser fragments and an overlay that previews and
 * confirms a background image. showImagePreview resets the shared selectedItem for a picked URI,
 * puts the overlay into a loading state and asks for a preview reload, every third call preceded
 * by an interstitial step. okusofondo makes the temporary image the current fondoLast.png and
 * stores background type 0 in the "BraveNoPrefs" preferences, while borrarFondo deletes that file
 * and sets reset flags. closeActivity copies fondoLast.png into a per-item folder, makes a "mini"
 * thumbnail and serializes selectedItem beside it before finishing.
 */
package tablayout;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.chooser.ChooserPagerAdapter;
import app.chooser.ImageSearchFragment;

import com.braveno.BaseForAllActivity;
import com.braveno.R;
import com.google.android.material.tabs.TabLayout;
import com.pestanyes.SerialItem;

import fusion.adapter.SpinnerAdapter;
import app.camera.CameraSettings;

import app.iterable.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FileChooserActivity
    extends BaseForAllActivity
    implements TabLayout.OnTabSelectedListener {
    @Override
    public void onStepUpdated(Integer step, int status) {
    }

    @Override
    public void onDownloadRequested(String origen, Context ctx, Uri uri,
                        int index, String title, JSONObject obj, String parametro, int numeropaso, boolean essaved) {
    }

    public void showImagePreview(Uri contentURI){
        // selectedItem is changed in place, so closeActivity later sees these reset fields.
        SerialItem serialItem = selectedItem;
        String fileFullName = contentURI.getPath();
        // getPath can return null for a URI; the item then keeps its earlier fields, but the
        // overlay below is still shown.
        if (fileFullName != null) {
            try {
                // objeto becomes the text of an empty JSON object.
                serialItem.objeto = new JSONObject().toString();
                serialItem.reconocimiento = null;
                serialItem.tab = "";
                serialItem.tipoFondo = 0;
                serialItem.urlImageMini = fileFullName;
            } catch (Exception e) {
                e.printStackTrace();
                serialItem.urlImageMini = null;//En caso de error se cancela la operación completa
            }
        }
        findViewById(R.id.imageprevioLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.linkToSource).setVisibility(View.GONE);

        // The overlay starts in a loading state, with the image, OK button and background-type row
        // hidden and the progress bar visible.
        findViewById(R.id.imageprevio).setVisibility(View.GONE);
        findViewById(R.id.linkToSource).setVisibility(View.GONE);
        this.imageUri = contentURI;
        this.useUriSource = true;
        okButton = findViewById(R.id.okbuttoimageprevio);
        okButton.setVisibility(View.GONE);
        findViewById(R.id.layoutTipoFondo).setVisibility(View.GONE);

        this.progressBar = findViewById(R.id.progreso_imagen_indeteminado);
        this.progressBar.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.textimageprevio)).setText(getResources().getString(R.string.preparingimage));
        // An interstitial is requested when contador is a multiple of 3 (0, 3, 6...); the
        // counter is raised only afterwards, so the check sees the value from before this image.
        if (contador % 3 == 0) {
            // An interstitial is loaded only if none is loaded yet; both branches reload the
            // preview, so only the ad step depends on the counter.
            if (!interstitialLoaded)
                loadInterstitial(this,false);
            reloadPreview(this);
        }else
            reloadPreview(this);
        // With contador at 0 the ad step runs and it becomes 1; the next two images skip the ad
        // step, and it runs again at 3.
        incrementCounter();
    }

    public void borrarFondo(View v){
        // commit writes synchronously, so the flags are stored before finish() closes the
        // activity.
        SharedPreferences prefs = getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("borrarFondoPulsado", true);
        prefsEditor.putBoolean("ponCuadraditos", true);
        prefsEditor.putInt("usarFondoOriginal", 0);
        // The static pending camera id and backgroundType are both set to 0, and that 0 is what
        // gets stored as tipoFondo.
        CameraSettings.pendingCameraId = 0;
        backgroundType = 0;
        prefsEditor.putInt("tipoFondo", backgroundType);
        prefsEditor.commit();
        try {
            // If deleting the file fails, the error is only logged and the activity still
            // finishes.
            getFileStreamPath("fondoLast.png").delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void closeActivity(int retorno) {
        // A return code of 1, or an item whose urlImageMini is null, skips all copying and only
        // finishes.
        if (retorno != 1 && selectedItem.urlImageMini != null) {
            File dir = getFilesDir();// copiar a otro sitio el fondoLast.png
            File cacheFolder = new File(dir, "lastsItems");
            if (!cacheFolder.exists()) cacheFolder.mkdir();

            FileInputStream in = null;
            FileOutputStream out = null;

            // The same name serves two paths: for a name "abc", the image is copied to
            // lastsItems/abcCache/fondoLast.png and the object is written to the file
            // lastsItems/abc.
            String filename = BitmapUtils.toFileName(selectedItem.urlImageMini);
            File itemFolder = new File(cacheFolder, filename + "Cache");
            if (!itemFolder.exists()) itemFolder.mkdir();

            // Cleared first so that a failed copy leaves uriPath null and skips the thumbnail and
            // the serialization below.
            selectedItem.uriPath = null;
            try {
                in = new FileInputStream((new File(dir, "fondoLast.png")));
                File outFile = new File(itemFolder, "fondoLast.png");
                out = new FileOutputStream(outFile);
                // If opening or copying fails, uriPath stays null and the finally block still
                // closes whichever stream was opened.
                copyStream(in, out);
                selectedItem.uriPath = outFile.getAbsolutePath();

            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                // Always close the streams, even if exceptions were thrown
                try {
                    if (in != null) in.close();
                } catch (IOException e) {
                    // nop
                }
                try {
                    if (out != null) out.close();
                } catch (IOException e) {
                    // nop
                }
            }
            // urlImageMini points to the "mini" file only when scaling succeeds; otherwise it
            // keeps its earlier value, and the item is serialized either way.
            if (selectedItem.uriPath != null ) {
                try {
                    scaleImageToFile(selectedItem.uriPath, selectedItem.uriPath+"mini");
                    selectedItem.urlImageMini = selectedItem.uriPath+"mini";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // cacheFolder is reused here as the path of the serialized item file, not as a
                // folder.
                cacheFolder = new File(cacheFolder, filename);
                FileOutputStream fos;

                try {
                    fos = new FileOutputStream(cacheFolder);
                    // writeObject needs SerialItem and every value it holds to be serializable; a
                    // failure is only logged.
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(selectedItem);
                    oos.flush();
                    oos.close();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        finish();
    }

    public void cancelusofondo(View v){
        // Cancelling only hides the overlays and leaves the files and preferences as they were.
        findViewById(R.id.imagepostLayout).setVisibility(View.GONE);
        findViewById(R.id.layoutTipoFondo).setVisibility(View.GONE);
    }

    public void okusofondo(View view){
        findViewById(R.id.imagepostLayout).setVisibility(View.GONE);
        // The confirmed temporary image takes the name fondoLast.png, which closeActivity and
        // borrarFondo work with.
        renameCachedFile(this,"fondoLastTmp.png", "fondoLast.png");
        SharedPreferences prefs = getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        backgroundType= 0;
        prefsEditor.putInt("tipoFondo", backgroundType);
        prefsEditor.commit();
        finish();
    }

    /**
     * onBackPressed reads this adapter to find the online search fragment.
     */
    public ChooserPagerAdapter pagerAdapter;
    /** View pager. */
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public ProgressBar progressBar;
    public Button okButton;

    @Override
    public void onBackPressed() {
        // Back first closes the preview overlay, then on the online tab returns from results to
        // categories, and only otherwise uses the default behaviour.
        if (findViewById(R.id.imageprevioLayout).getVisibility()==View.VISIBLE) {
            findViewById(R.id.imageprevioLayout).setVisibility(View.GONE);
        } else {
            // The fragment is compared with onlineFragment by reference.
            Fragment currentFragment = pagerAdapter.getItem(this.viewPager.getCurrentItem());
            ImageSearchFragment onlineFragment = this.pagerAdapter.onlineFragment;
            if (currentFragment == onlineFragment && onlineFragment.showingResults)
                onlineFragment.showCategories(onlineFragment.rootView);
            else
                super.onBackPressed();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onStart registers again only when receiver is null, and onStop unregisters it.
        registerActivityReceiver();
        setContentView(R.layout.filechooser_main);
        maybeLoadAd(this);

        /*
         * Setup the toolbar (which acts as the activity's action bar)
         */
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /*
         * Create the adapter that manages which fragment to show when each tab is selected.
         */
        tabLayout = findViewById(R.id.tabLayout);
        // Two tabs are added so that getTabCount gives 2 for the adapter; setupWithViewPager then
        // rebuilds the tabs from the adapter's pages.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = this.findViewById(R.id.pager);
        pagerAdapter = new ChooserPagerAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // The background-type choices come from the tipo_imagenes string array.
        Spinner spinner = findViewById(R.id.spinnerTipoFondo);
        String[] arrayTipoFondo = getResources().getStringArray(R.array.tipo_imagenes);
        List<String> listaOptionsTipoFondo = Arrays.asList(arrayTipoFondo);
        spinner.setAdapter(new SpinnerAdapter(this, listaOptionsTipoFondo));
    }
    @Override
    public void onStart() {
        if (receiver == null)
            registerActivityReceiver();
        super.onStart();
    }

    @Override
    public void onStop() {
        unregisterActivityReceiver();
        super.onStop();
    }
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moves the pager to the selected tab's index so the tab and the page stay in step.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }
}
