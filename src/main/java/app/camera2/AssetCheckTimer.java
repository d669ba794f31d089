/*
 * A countdown that does its only work at the end. If the activity is still alive and the
 * processing view is showing, it checks whether the model asset is present and, if so, calls
 * confirmExit on the activity. The asset counts as present if the file exists under assetsDown or
 * if the "fscamassets" module is listed as installed.
 */
package app.camera2;

import android.os.CountDownTimer;
import android.view.View;

import app.camera.CameraSettings;
import app.text.TextHelper;
import com.braveno.CameraActivity;
import com.braveno.R;

import java.io.File;

public class AssetCheckTimer extends CountDownTimer {

    public final CameraActivity.ModelLoadTask holder;

    public AssetCheckTimer(CameraActivity.ModelLoadTask holder, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.holder = holder;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        String assetName;
        // Returns early when the activity has been collected or processing has already ended, so a
        // late timer does nothing.
        if (CameraActivity.ModelLoadTask.getActivityRef(holder).get() == null
                || ((CameraActivity) holder.contextRef.get()).findViewById(R.id.procesando).getVisibility() != View.VISIBLE) {
            return;
        }

        assetName = "prueba3.tflite" + "x";

        // A facing value of 2 selects the other asset file name.
        if (CameraSettings.preferredFacing == 2) {
            assetName = TextHelper.concatStrStr("acc_prueba2.tflite", "x");
        } else {
            assetName = TextHelper.concatStrStr("prueba3.tflite", "x");
        }

        File downloadFolder = new File(holder.activity.getFilesDir(), "assetsDown");
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }

        File file = new File(downloadFolder, assetName);
        if (file.exists()) {
            holder.activity.confirmExit();
        } else if (holder.activity.assetInfo != null && holder.activity.assetInfo.getInstalledModules().contains("fscamassets")) {
            holder.activity.confirmExit();
        }
    }
}
