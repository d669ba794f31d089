/*
 * Drives the install of an on-demand Play feature module and reports the outcome through the
 * public installStatus field. StateListener receives session updates: download progress goes to
 * progressListener as a percent, INSTALLED starts copyAssetToFile to copy the module's asset into
 * private storage, and failure or cancellation sets a failure status. SessionIdListener and
 * InstallFailureListener write sessionId and installStatus on the same object, so these fields are
 * mutable state shared between callbacks. Static helpers show or hide the progress views, report
 * errors in a dialog and check whether a module is already present.
 */
package app.install;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braveno.R;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallSessionStatus;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;

import app.task.ProgressTask;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ModuleInstaller {


    public String moduleName;
    public SplitInstallManager installManager = null;
    /**
     * -1 until an outcome is known. 1 after the installed module's asset is copied, 2 on failure
     * or cancellation, and 3 when the session fails with error code -10, which showInstallError
     * reports with its insufficient-storage messages.
     */
    public int installStatus = -1;
    public Activity activity = null;
    /**
     * Passed as skipHeader when the installed module's asset is copied, so in image mode the
     * leading bytes are dropped.
     */
    public boolean imageMode = false;
    public ProgressTask progressListener = null;
    public int attempts = 1;
    /**
     * Holds -1 until SessionIdListener stores the real id. Until then, StateListener lets only
     * INSTALLED updates through.
     */
    public int sessionId = -1;
    /**
     * Built from this, so the listener reads sessionId and writes installStatus on this installer
     * directly.
     */
    public SplitInstallStateUpdatedListener stateListener = new StateListener(this);
    public boolean installRequested = false;

    public ModuleInstaller(Activity activity, String moduleName, boolean imageMode, SplitInstallManager installManager, ProgressTask progressListener) {
        this.activity = activity;
        this.moduleName = moduleName;
        this.imageMode = imageMode;
        this.installManager = installManager;
        this.progressListener = progressListener;
    }

    /**
     * Copies assetName into a private file with the same name. installStatus is set to status once
     * the copy ends, or to 2 when the open or the copy failed.
     */
    public final void copyAssetToFile(final Context context, final String assetName, boolean skipHeader, final int status) {
        // From Android O on, the copy is posted to the main thread and installStatus is set later.
        // On older versions it runs synchronously on the calling thread.
        boolean highVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if (highVersion) {
            // Refreshes the app info so the newly installed split's assets can be opened through
            // context when the posted copy runs.
            SplitInstallHelper.updateAppInfo(context);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream is = context.getAssets().open(assetName);
                        OutputStream os = context.openFileOutput(assetName, Context.MODE_PRIVATE);
                        copyStream(is, os, skipHeader);
                        // Reached only when copyStream returns without throwing, so status never
                        // marks a copy that broke off.
                        installStatus = status;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A failed open or copy is a failure, so that anyone waiting on
                        // installStatus is released and falls back to the download.
                        installStatus = 2;
                    }
                }
            });
        } else {
            try {
                // A fresh package context patched by SplitCompat.install is used so the split's
                // assets can be opened from it.
                Context mcontext = context.createPackageContext(context.getPackageName(), 0);
                SplitCompat.install(mcontext);
                InputStream is;
                // The first open can fail right after install. One retry follows a 5 second pause,
                // and if that also fails the outer catch sets status 2.
                try {
                    is = mcontext.getAssets().open(assetName);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Thread.sleep(5000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    is = mcontext.getAssets().open(assetName);
                }
                OutputStream os = mcontext.openFileOutput(assetName, Context.MODE_PRIVATE);
                copyStream(is, os, skipHeader);
                installStatus = status;
            } catch (Exception ex) {
                ex.printStackTrace();
                installStatus = 2;
            }
        }
    }

    /**
     * Always closes both streams and passes an IOException on, so a failed read that leaves a
     * partial output file is not taken for a finished copy.
     */
    public final void copyStream(InputStream is, OutputStream os, boolean skipHeader) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int length;
            // The number of bytes skipped is derived from attempts, so changing attempts changes
            // how much is dropped.
            if (skipHeader) {
                // skip the leading bytes before copying, all of them even when one read gives fewer
                new DataInputStream(is).readFully(new byte[(int) Math.sqrt((long) (attempts + 163353960))]);
            }
            // read can return fewer bytes than the buffer holds, so only length bytes are written
            // on each pass until -1 marks the end.
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so the caller's catch sets installStatus to 2. This includes
            // the EOFException that readFully throws when the asset is shorter than the skipped
            // header.
            throw e;
        } finally {
            // Close failures are swallowed so they don't replace an exception already propagating
            // from the copy.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {

                }
            }
        }
    }

    /**
     * Reads installer.sessionId on every update, so the filter tightens as soon as
     * SessionIdListener stores the real id.
     */
    static class StateListener implements SplitInstallStateUpdatedListener {

        final ModuleInstaller installer;

        public StateListener(ModuleInstaller installer) {
            this.installer = installer;
        }

        @Override
        public void onStateUpdate(SplitInstallSessionState state) {
            // Updates from other sessions are ignored, except INSTALLED, which is handled whatever
            // the session id.
            if (state.sessionId() == installer.sessionId || state.status() == SplitInstallSessionStatus.INSTALLED) {
                // Statuses not listed, such as pending or installing, pass through the switch
                // without effect.
                switch (state.status()) {
                    case SplitInstallSessionStatus.DOWNLOADING: {
                        long totalBytes = state.totalBytesToDownload();
                        long progress = state.bytesDownloaded();

                        // Percent is computed in float, so 512 of 2048 bytes gives 25. With
                        // totalBytes 0 the division yields NaN, cast to 0, when nothing has been
                        // downloaded, and infinity, cast to Integer.MAX_VALUE, otherwise.
                        int percent = (int) (progress * 100.0f / totalBytes);
                        installer.progressListener.setProgress(percent);
                    }
                    break;
                    case SplitInstallSessionStatus.INSTALLED: {
                        // Makes the new split reachable from the activity before its asset is
                        // opened.
                        SplitCompat.install(installer.activity);

                        // moduleName also serves as the asset name, and imageMode decides whether
                        // a header is skipped. A successful copy sets installStatus to 1.
                        installer.copyAssetToFile(installer.activity, installer.moduleName, installer.imageMode, 1);
                        // 101 lies outside the 0 to 100 download range. On Android O and later it
                        // is sent before the posted copy has run, on older versions only after the
                        // copy.
                        installer.progressListener.setProgress(101);
                    }
                    break;
                    case SplitInstallSessionStatus.FAILED: {
                        int errorCode = state.errorCode();

                        // Only error code -10 is singled out, as status 3, so showInstallError can
                        // pick its storage message. Every other code becomes status 2.
                        switch (errorCode) {
                            case -10:
                                installer.installStatus = 3;
                                break;
                            default:
                                installer.installStatus = 2;
                                break;
                        }

                    }
                    break;
                    case SplitInstallSessionStatus.CANCELED: {
                        installer.installStatus = 2;
                    }
                    break;
                    case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION: {
                        // The confirmation dialog is started from the activity, so it runs on the
                        // UI thread.
                        installer.activity.runOnUiThread(new InstallResolutionRunnable(this, state));
                    }
                    break;
                }
            }

        }
    }

    public static void hideProgress(Activity activity) {
        activity.findViewById(R.id.progresoModuloLayout).setVisibility(View.GONE);
    }

    /**
     * Makes the module progress layout visible on each call before setting the bar value and its
     * label.
     */
    public static void showProgress(Activity activity, int progress, String text) {
        activity.findViewById(R.id.progresoModuloLayout).setVisibility(View.VISIBLE);
        ((ProgressBar) activity.findViewById(R.id.progresoBarModulo)).setProgress(progress);
        ((TextView) activity.findViewById(R.id.textprogressBarModulo)).setText(text);
    }

    /**
     * Does nothing when activity is null or finishing. forImage picks the image or camera strings,
     * and status 3 picks the insufficient-storage explanation while any other status gets the
     * general one.
     */
    public static void showInstallError(boolean forImage, Activity activity, int status) {
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
            String title;
            String message;
            if (forImage) {
                title = activity.getString(R.string.error_processing_image);
                message = status == 3 ? activity.getString(R.string.error_processing_image_expl_insufficiente_storage) : activity.getString(R.string.error_processing_image_expl);
            } else {
                title = activity.getString(R.string.error_processing_camera);
                message = status == 3 ? activity.getString(R.string.error_processing_camera_expl_insufficiente_storage) : activity.getString(R.string.error_processing_camera_expl);

            }
            alertDialog.setTitle(title);
            alertDialog.setPositiveButton(activity.getString(R.string.dialog_close),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
            alertDialog.setMessage(message);
            alertDialog.create();
            // Finishing is checked again just before show, since showing a dialog on a finishing
            // activity fails.
            if (!activity.isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * A module counts as installed when its file exists under filesDir/assetsDown, or else when
     * the manager lists it among installed modules.
     */
    public static boolean isModuleInstalled(String name, Activity activity, SplitInstallManager installManager) {
        // Names containing assetsFS look for one model file, and all other names look for the
        // other.
        boolean fs = name.contains("assetsFS");
        String fileName = fs ? "acc_prueba2.tflitex" : "prueba3.tflitex";
        File assetsDir = new File(activity.getFilesDir(), "assetsDown");
        // Creates assetsDown as a side effect of the check.
        if (!assetsDir.exists()) {
            assetsDir.mkdirs();
        }
        File file = new File(assetsDir, fileName);
        if (file.exists()) {
            return true;
        } else {
            // Consulted only when the file is absent, so an existing file returns true even if the
            // manager does not list the module.
            return installManager.getInstalledModules().contains(name);
        }
    }


}
