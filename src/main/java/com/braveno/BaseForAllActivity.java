/*
 * Fetches asset files into the app's private storage, either from an on-demand Play Feature
 * Delivery split or over HTTP, then decrypts and unzips module files. It also paints segmentation
 * masks into a bitmap under four rotations, offers RenderScript and canvas drawing helpers, and
 * handles a coins panel and a browser link. prepareModule drives the chain: copyAsset, then
 * unpackModule, which calls decryptFile. copyAsset shares its progress with install listeners
 * through the installStatus of the ModuleInstaller held in assetDownloader, and polls that value
 * in 500 ms steps, so it blocks its caller until the status leaves -1.
 */
package com.braveno;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import app.install.InstallFailureListener;
import app.install.ModuleInstaller;
import app.install.SessionIdListener;
import app.task.ProgressTask;
import app.ui.Toaster;
import app.vision.SegmentationModel;

import base.BaseActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class BaseForAllActivity extends BaseActivity {

    /**
     * Created on the first drawWithPaint call that draws, then reused for every later draw.
     */
    public Paint paint = null;

    /**
     * Created by the first copyAsset call and kept, so the manager that registers a state listener
     * is also the one that unregisters it.
     */
    public SplitInstallManager loader = null;
    /**
     * Replaced on every copyAsset call; its installStatus is -1 while waiting, 1 after a
     * successful copy and 2 after a failure or when the module step is skipped.
     */
    public ModuleInstaller assetDownloader=null;

    /**
     * unpackModule joins keyPrefix and keySuffix into the AES key string; their bytes together
     * must make a valid AES key length, and 8 plus 8 ASCII characters give 16 bytes.
     */
    public String keyPrefix="Himk33Ws";
    public String keySuffix="m2DasMop";

    /**
     * Hook that getcoinspressed runs before it shows the coins panel; empty unless a subclass
     * overrides it.
     */
    public void prepareCoinsView(){};

    /**
     * Empty callback for subclasses to override.
     */
    public void onPixelsReady(int duration, int sourceWidth, float[][] scores, float[][][] probabilities, SegmentationModel model) {
    }

    /**
     * Returns the final installStatus; callers treat 1 as success and 2 as failure.
     */
    public final int copyAsset(final Activity activity, final String assetName, final boolean copyBlocking, final ProgressTask listener) {

        if (loader == null) {
            loader=SplitInstallManagerFactory.create(activity);
        }

        final String packname,splitName;

        // Asset names containing "acc_" come from the assetsFS split and all others from
        // fscamassets; packname only feeds the progress label.
        if(assetName.contains("acc_")){
            packname=activity.getString(R.string.title_assetsfs);
            splitName="assetsFS";
        }else{
            packname=activity.getString(R.string.title_assetsfscamera);
            splitName="fscamassets";
        }

        final File localPath=activity.getFilesDir();
        final File pathfordown=new File(localPath,"assetsDown");
        if(!pathfordown.exists()){
            pathfordown.mkdirs();
        }

        // Whether this file under assetsDown exists decides the route: if it is missing, the split
        // is tried first; if present, it is copied directly.
        final File outFile = new File(pathfordown, assetName);

        assetDownloader=new ModuleInstaller(activity,assetName,copyBlocking,loader,listener);

        if(listener!=null){
            listener.progressLabel=activity.getString(R.string.downloading)+" "+packname;
        }

        if (!(outFile.exists())) {

            final boolean downloadedUsingModuleManager=assetDownloader.installManager.getInstalledModules().contains(splitName);

            if (downloadedUsingModuleManager) {
                // The module is already installed: copy the asset straight from it
                try {
                    // Makes the installed split's resources reachable through the activity before
                    // its asset is read; a failure is only printed, and the copy is still
                    // attempted.
                    SplitCompat.install(assetDownloader.activity);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                assetDownloader.copyAssetToFile(assetDownloader.activity, assetDownloader.moduleName, assetDownloader.imageMode, 0);
            } else {
                // Request the module that contains the asset; the listeners update installStatus
                try {
                    SplitInstallRequest.Builder requestBuilder = SplitInstallRequest.newBuilder();
                    requestBuilder.addModule(splitName);
                    SplitInstallRequest request = requestBuilder.build();
                    // The state listener is registered before startInstall so no update is missed;
                    // installRequested marks it for unregistering once the waits end.
                    assetDownloader.installManager.registerListener(assetDownloader.stateListener);
                    assetDownloader.installRequested = true;
                    Task<Integer> installTask = assetDownloader.installManager.startInstall(request);
                    installTask.addOnSuccessListener(new SessionIdListener(assetDownloader));
                    InstallFailureListener failureListener = new InstallFailureListener(assetDownloader);
                    installTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener);
                } catch (Exception ex) {
                    // Any error while building or starting the request sets status 2, which ends
                    // the wait below and leads to the HTTP branch if outFile is still missing.
                    assetDownloader.installStatus = 2;
                }
            }
            System.out.println("ModuleManager copyAsset 2 ");

            // Wait until the module request has finished
            while(assetDownloader.installStatus==-1){
                try {
                    // There is no timeout: the loop leaves only when a listener or the copy
                    // changes installStatus from -1, and interruptions are swallowed.
                    Thread.sleep(500);
                } catch (Exception ex) {
                }
            }
        } else {

                // Here 2 means no failure: it routes into the copy branch below, which finds
                // outFile present.
                assetDownloader.installStatus=2;

        }

        // Status 2 arrives here when outFile already existed or the split step failed; a file that
        // is present is copied, and a missing one is downloaded.
        if (assetDownloader.installStatus==2) {
            // Copy the downloaded file into the app's private files
            if (outFile.exists()) {
                try {
                    FileInputStream inputasset = new FileInputStream(outFile);
                    // openFileOutput writes to filesDir/assetName, a different file from the
                    // assetsDown copy being read.
                    FileOutputStream outasset = activity.openFileOutput(assetName, Activity.MODE_PRIVATE);
                    copyStreamSkipping(inputasset, outasset,copyBlocking);
                    assetDownloader.installStatus=1;
                } catch (Exception ex) {
                    // A failed copy leaves 2, which becomes the return value.
                    assetDownloader.installStatus=2;
                }
            }else{
                System.out.println("ModuleManager copyAsset 5 ");
                // Reset to -1 so the wait loop below holds until the response handler sets 1 or 2.
                assetDownloader.installStatus=-1;
                String totalassetpath="https://res.cloudinary.com/YOUR_CLOUD_NAME/raw/upload/v2/assets/"+assetName;
                // SyncHttpClient runs the request on the calling thread, so these callbacks
                // usually fire before get returns.
                SyncHttpClient client = new SyncHttpClient();
                client.get(totalassetpath, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        if (listener != null) {
                            // Scales bytes to a percentage; for example, 512 of 2048 bytes gives
                            // 25.
                            listener.setProgress((int) (bytesWritten * 100.0f / totalSize));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        try {
                            // Keeping the body under assetsDown lets a later call find outFile and
                            // skip the download.
                            OutputStream outputZipStream = new FileOutputStream(new File(pathfordown, assetName));
                            outputZipStream.write(responseBody);

                            outputZipStream.close();
                            FileInputStream inputasset = new FileInputStream(new File(pathfordown, assetName));
                            FileOutputStream outasset = activity.openFileOutput(assetName, Activity.MODE_PRIVATE);
                            copyStreamSkipping(inputasset, outasset,copyBlocking);
                            if (listener != null) {
                                // A value above 100, set only after the private copy succeeded.
                                listener.setProgress(101);
                            }
                            assetDownloader.installStatus = 1;

                        }catch (Exception ex){
                            ex.printStackTrace();
                            assetDownloader.installStatus = 2;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Any HTTP failure ends the wait with status 2.
                        assetDownloader.installStatus = 2;
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }
                });
            }
        }

        // Wait until the download has finished
        while (assetDownloader.installStatus==-1){
            try {
                // A second wait, covering the download branch and any status still pending.
                Thread.sleep(500);
            } catch (Exception ex) {
            }
        }

        try {
            // Unregisters only a listener registered in this call; clearing the flag stops a
            // repeat unregister.
            if (assetDownloader.installRequested) {
                loader.unregisterListener(assetDownloader.stateListener);
            }

            assetDownloader.installRequested = false;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return this.assetDownloader.installStatus;
    }

    /**
     * Each module uses four files in filesDir: name+"x" is encrypted, name+"cP" is the decrypted
     * zip, name+"c0" holds the extracted bytes and name+"c" is the final copy.
     */
    public void unpackModule(Activity activity, String moduleName) throws Exception {
        File localpath=activity.getFilesDir();
        File filedecrypted=new File(localpath,moduleName+"x");
        File unzippedmodule=new File(localpath,moduleName+"cP");


        decryptFile(filedecrypted, keyPrefix + keySuffix,unzippedmodule);

        // Está comprimido
        File unpackedFile = new File(localpath,moduleName+"c0");
        // Zip errors are only printed; if c0 was never written, opening it below throws
        // FileNotFoundException to the caller.
        try (FileInputStream inputzip = new FileInputStream(unzippedmodule);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputzip))) {
            while (zis.getNextEntry() != null) {
                byte[] buffer = new byte[2048];
                // A fresh FileOutputStream truncates c0 for each entry, so it ends up with the
                // last entry's bytes.
                try (FileOutputStream fos = new FileOutputStream(unpackedFile);
                     BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length)) {

                    int size;
                    while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, size);
                    }
                    bos.flush();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        FileInputStream inunpacked = new FileInputStream(unpackedFile);

        File internalModuleFile = new File(localpath,moduleName+"c");

        // Writes name+"c", which prepareModule deletes before each new attempt.
        copyStreamSkipping(inunpacked, new FileOutputStream(internalModuleFile),true);

    }

    /**
     * Deletes the four derived module files but leaves the assetsDown copy; File.delete returns
     * false for a missing file and does not throw.
     */
    public void deleteModuleFiles(Activity activity, String moduleName){
        try {
            File localpath=activity.getFilesDir();

            File internalModuleFile = new File(localpath,moduleName+"c");
            internalModuleFile.delete();

            File internalModuleFileEncrypted = new File(localpath,moduleName+"x");
            internalModuleFileEncrypted.delete();

            File internalModuleFio = new File(localpath,moduleName+"c0");
            internalModuleFio.delete();

            File internalModuleFip = new File(localpath,moduleName+"cP");

            internalModuleFip.delete();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reads the whole source into memory, sized by source.length() cast to int; the key bytes come
     * from pass.getBytes(), and a wrong key or corrupt input makes doFinal throw to the caller.
     */
    public void decryptFile(File source, String pass, File dest) throws Exception {
        SecretKeySpec key = new SecretKeySpec(pass.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        FileInputStream fis = new FileInputStream(source);
        byte[] inbuffer = new byte[(int) source.length()];
        fis.read(inbuffer);
        byte[] outbuffer = cipher.doFinal(inbuffer);
        FileOutputStream fos = new FileOutputStream(dest);
        fos.write(outbuffer);
        fis.close();
        fos.close();
    }

    /**
     * Returns 1 when the module was fetched and unpacked, 2 on any exception, or copyAsset's
     * status when that is neither 1 nor 0.
     */
    public int prepareModule(Activity activity, String moduleName,ProgressTask listener) {

        try {
            File localModuleFile = new File(activity.getFilesDir(), moduleName + "c");
            // Removing the earlier final file first means a failed run leaves no old name+"c"
            // behind.
            localModuleFile.delete();
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            int downloadstatus = copyAsset(activity, moduleName + "x", false, listener);
            if((downloadstatus==1)||(downloadstatus==0)) {

                File localpath=activity.getFilesDir();
                File pathfordown=new File(localpath,"assetsDown");
                if(!pathfordown.exists()){
                    pathfordown.mkdirs();
                }

                // If the encrypted asset reached filesDir but not assetsDown, it is copied there,
                // so later copyAsset calls take the file-exists route.
                File assetDownloaded=new File(pathfordown,moduleName+"x");
                if(!assetDownloaded.exists()){
                    File desencryptedAsset=new File(activity.getFilesDir(),moduleName+"x");
                    copyStreamSkipping(new FileInputStream(desencryptedAsset),new FileOutputStream(assetDownloaded),false);
                }

                unpackModule(activity, moduleName);
                return 1;
            }else{
                return downloadstatus;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }

    }

    /**
     * Paints the mask into resultBitmap, mapping each (x, y) of the (inputSize-1) square to a
     * pixel by rotation and skipping targets outside the bitmap; returns the summed probabilities,
     * which are 0 unless the inputSize field is 129.
     */
    public float renderProbabilityMap(SegmentationModel segmentationModel, final float[][] colores, final float[][][] currentMask, int rotacion){

        /** It is calculated the number of pixels per row of the mask to consider
         * spaces introduced in the probabilities map due to the differences between
         * output size and input image size
         */

        int desfaseW=
                (segmentationModel.getInputSize()-1)-(segmentationModel.resultBitmap.getWidth());
        // Example: inputSize 257 and a bitmap 200 wide give desfaseW = 256 - 200 = 56.
        float probSuma=0;
        for(int y=0;y<(segmentationModel.getInputSize()-1);y++) {
            for (int x = 0; x < (segmentationModel.getInputSize()-1); x++) {

                if((rotacion==0)||(rotacion==180)) {
                    // Rotation 0 writes pixel (y, x), so y is checked against the width and x
                    // against the height.
                    if (y > (segmentationModel.resultBitmap.getWidth() - 1)) continue;
                    if (rotacion==0) {
                        if (x > (segmentationModel.resultBitmap.getHeight() - 1)) continue;
                    }
                    // Rotation 180 writes row inputSize-2-x, for example 255-x for inputSize 257,
                    // so rows outside 0 to height-1 are skipped.
                    if((rotacion==180)&&((segmentationModel.getInputSize()-2-x>(segmentationModel.resultBitmap.getHeight() - 1))||((segmentationModel.getInputSize()-2-x)<0))) continue;
                }else if(rotacion==270){
                    if((x>(segmentationModel.resultBitmap.getWidth()-1)) || (y>(segmentationModel.resultBitmap.getHeight()-1)))continue;

                }else if(rotacion==90){
                    // With inputSize 257 and desfaseW 56 the target column is 199-x, so x above
                    // 199 is skipped.
                    if((segmentationModel.getInputSize()-2-desfaseW-x<0) ||
                            (segmentationModel.getInputSize()-2-desfaseW-x>(segmentationModel.resultBitmap.getWidth()-1)) ||
                            (y>(segmentationModel.resultBitmap.getHeight()-1))) continue;
                }

                // Column offset into the mask, only applied for 90 degrees
                int desfase=0;
                if(rotacion==90){
                    desfase=desfaseW;
                }
                int rgbfinal=-1;
                // Model type 129 outputs per-pixel probabilities instead of scores
                if(segmentationModel.inputSize!=129) {
                    // Accepted scores paint white, others black.
                    if (segmentationModel.acceptsScore(colores[desfase+x][y])) {
                        rgbfinal = Color.WHITE;

                    } else {
                        rgbfinal = Color.BLACK;

                    }
                }else{
                    // Channel 1 becomes the red intensity, so 0.5 gives red 127.
                    float probabilidad=currentMask[desfase+x][y][1];
                    probSuma+=probabilidad;

                    rgbfinal=Color.argb(255, (int)(probabilidad * 255), 0, 0);

                }
                // Each branch writes to the same coordinates its bounds check above tested.
                if(rotacion==0){
                    //Al pintar el pixel se ajusta el codigo a la forma correcta
                    segmentationModel.resultBitmap.setPixel(y, x, rgbfinal);
                }else if(rotacion==90){
                    //Al pintar el pixel se ajusta el codigo a la forma correcta
                    segmentationModel.resultBitmap.setPixel(segmentationModel.getInputSize()-2-desfaseW-x, y, rgbfinal);
                }else if(rotacion==180){
                    segmentationModel.resultBitmap.setPixel(y, (segmentationModel.getInputSize()-2-x), rgbfinal);
                }else if(rotacion==270){
                    segmentationModel.resultBitmap.setPixel(x, y, rgbfinal);
                }
            }
        }

        return probSuma;
    }

    /**
     * canvas and frameToScreen are not used; only renderToBitmap runs.
     */
    public void renderWithCanvas(SegmentationModel segmentationModel, RenderScript rs,Allocation tmpIn, Allocation tmpOut,Bitmap croppedBitmap,Bitmap outputBitmap,Canvas canvas,Matrix frameToScreen){

        renderToBitmap(segmentationModel,rs,tmpIn, tmpOut, croppedBitmap, outputBitmap);
    }

    public void renderWithCanvasScript(RenderScript rs, Allocation tmpIn, Allocation tmpOut, Bitmap renderedBlurBitmap,
                                        Bitmap outputBitmap, Canvas canvas, Matrix frameToScreen) {
        // noDraws is false here, so drawWithPaint always draws.
        drawWithPaint(false,tmpOut,renderedBlurBitmap,outputBitmap,canvas,frameToScreen);

    }

    /**
     * Both branches run the same blur; CameraActivity copies the result into outputBitmap, while
     * others sync the allocation's shared memory.
     */
    public void renderToBitmap(SegmentationModel segmentationModel, RenderScript rs,Allocation tmpIn, Allocation tmpOut,Bitmap croppedBitmap,Bitmap outputBitmap) {
        if(this instanceof CameraActivity){
            segmentationModel.frameState.blur(rs,tmpIn,tmpOut,croppedBitmap,outputBitmap.getWidth());
            tmpOut.copyTo(outputBitmap);

        }else {
            segmentationModel.frameState.blur(rs, tmpIn, tmpOut, croppedBitmap, outputBitmap.getWidth());
            tmpOut.syncAll(Allocation.USAGE_SHARED);
        }
    }

    /**
     * Clears the canvas to transparent, draws the blur bitmap through frameToScreen, then loads
     * outputBitmap into tmpOut; with noDraws true it does nothing.
     */
    public void drawWithPaint(boolean noDraws,Allocation tmpOut, Bitmap renderedBlurBitmap,Bitmap outputBitmap,Canvas canvas,Matrix frameToScreen) {
        if(!noDraws) {
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
            }

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            if (renderedBlurBitmap != null && !renderedBlurBitmap.isRecycled()) {
                canvas.drawBitmap(renderedBlurBitmap, frameToScreen, paint);
            }
            tmpOut.copyFrom(outputBitmap);
        }
    }

    public Allocation createAllocation(RenderScript rs, Bitmap bitmap) {
        return Allocation.createFromBitmap(
                rs,
                bitmap,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_GRAPHICS_TEXTURE | Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
    }

    public void setViewTint(AppCompatImageView iv, ColorStateList colorStateList){
        // Together the two conditions cover every API level: up to Lollipop the support tint is
        // used, and above it the platform tint.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP){
            iv.setSupportBackgroundTintList(colorStateList);
        }else if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP){
            iv.setBackgroundTintList(colorStateList);
        }
    }

    public void getcoinspressed(View v){

        prepareCoinsView();

        final View coinslayoutView=findViewById(R.id.getcoinsLayout);
        coinslayoutView.setVisibility(View.VISIBLE);
        TextView coinslayoutTextView=findViewById(R.id.getcoins_saldo);
        // The balance is read from the "monedas" preference and defaults to 5 when unset.
        String mes=this.getResources().getString(R.string.coins_nowyouhave)+" "+getSharedPreferences("BraveNoPrefs", MODE_PRIVATE).getInt("monedas", 5);
        coinslayoutTextView.setText(mes);
    }

	/**
	 * Hides the coins panel that getcoinspressed showed.
	 */
	public void cerrarGetCoinsLayout(View view){
        final View coinslayoutView=findViewById(R.id.getcoinsLayout);
        coinslayoutView.setVisibility(View.GONE);
    }

    public void showPixabay(View v) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri uri = Uri.parse("https://pixabay.com");
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception ex) {
            // Reached when no activity can handle the view intent or startActivity throws.
            Toaster.show(this, "Error opening " + "https://pixabay.com", Toast.LENGTH_LONG);
            ex.printStackTrace();
        }
    }
}
