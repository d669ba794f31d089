/*
 * Loads the camera screen's background bitmap off the UI thread, then applies it and finishes
 * screen setup on the UI thread. doInBackground decodes the last saved background from app
 * storage. If that fails, it falls back to a bundled drawable chosen by the stored
 * "borrarFondoPulsado" flag. onPostExecute hands the bitmap to the activity, sets the zoom button
 * tint and zoom flag from CameraSettings.useReducedArea, posts a first-run tooltip task and builds
 * the horizontal history list. The tooltip tasks read activityRef, which is set only once
 * doInBackground has started.
 */
package app.camera2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.CameraSettings;
import app.sticker.SerialItemAdapter;
import com.braveno.CameraActivity;
import com.braveno.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ActivityHolder extends AsyncTask<CameraActivity, Void, Bitmap> {
    final GlobalLayoutHandler handler;
    /**
     * Null until doInBackground runs; the tooltip tasks treat null as a load that never started
     * and skip their work.
     */
    public WeakReference<CameraActivity> activityRef = null;

    public ActivityHolder(GlobalLayoutHandler handler) {
        this.handler = handler;
    }

    @Override
    public Bitmap doInBackground(CameraActivity... activities) {
        Bitmap bitmap;
        boolean borrarFondoPulsado;

        // Only the first argument is read; GlobalLayoutHandler passes the activity there followed
        // by two nulls.
        activityRef = new WeakReference<>(activities[0]);

        try {
            BitmapFactory.Options opciones = new BitmapFactory.Options();
            // With inScaled false the file is decoded at its stored pixel size, with no density
            // scaling.
            opciones.inScaled = false;
            InputStream fis = handler.activity.getApplicationContext().openFileInput("fondoLast.png");
            // A missing file throws. An undecodable one returns null and throws below. Both cases
            // end in the catch.
            bitmap = BitmapFactory.decodeStream(fis, null, opciones);
            fis.close();
            if (bitmap == null) {
                throw new IOException("Not an image: fondoLast.png");
            }

            // A readable saved background clears the flag, so a later fallback picks the initial
            // drawable rather than the transparent one. commit writes synchronously, and here it
            // runs on the worker thread.
            SharedPreferences prefs = handler.activity.getSharedPreferences("BraveNoPrefs", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("borrarFondoPulsado", false);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();

            SharedPreferences prefs = handler.activity.getSharedPreferences("BraveNoPrefs", Activity.MODE_PRIVATE);
            borrarFondoPulsado = prefs.getBoolean("borrarFondoPulsado", false);

            BitmapFactory.Options opciones = new BitmapFactory.Options();
            opciones.inScaled = false;

            // When the flag is set, the transparent drawable is used and reduced area is switched
            // off, which sends onPostExecute into the red-tint, zoom-enabled branch.
            if (borrarFondoPulsado) {
                CameraSettings.useReducedArea = false;
                bitmap = BitmapFactory.decodeResource(handler.activity.getResources(), R.drawable.transparencia, opciones);
            } else {
                bitmap = BitmapFactory.decodeResource(handler.activity.getResources(), R.drawable.fondoinicial, opciones);
            }
        }

        return bitmap;
    }

    @Override
    public void onPostExecute(Bitmap loadedBitmap) {
        if (loadedBitmap != null) {
            handler.activity.applyBackground(loadedBitmap, false, true, true);
            handler.activity.renderState.frameCounter++;

            if (handler.activity.glView != null) {
                handler.activity.glView.requestRender();
            }
        }

        // This reads the value after doInBackground has finished, so it sees any change made by
        // the fallback branch there.
        if (CameraSettings.useReducedArea) {
            ((FloatingActionButton) handler.activity.findViewById(R.id.zoom)).setBackgroundTintList(ColorStateList.valueOf(CameraActivity.getButtonTint(handler.activity)));
            handler.activity.glView.zoomEnabled = false;

            // The tooltip is posted to the root view's queue so it runs after the current UI work
            // rather than inside onPostExecute.
            if (handler.activity.firstRun) {
                View padreMain = handler.activity.findViewById(R.id.padreMain);
                padreMain.post(new SaveTooltipTask(this));
            }
        } else {
            ((FloatingActionButton) handler.activity.findViewById(R.id.zoom)).setBackgroundTintList(ColorStateList.valueOf(Color.RED));
            handler.activity.glView.zoomEnabled = true;

            if (handler.activity.firstRun) {
                View padreMain = handler.activity.findViewById(R.id.padreMain);
                padreMain.post(new ZoomTooltipTask(this));
            }
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(handler.activity, RecyclerView.HORIZONTAL, false);
        RecyclerView recyclerView = handler.activity.findViewById(R.id.recyclerViewImagesHorizontal);
        recyclerView.setLayoutManager(layoutManager);

        handler.activity.historyAdapter = new SerialItemAdapter(handler.activity);
        recyclerView.setAdapter(handler.activity.historyAdapter);

        handler.activity.loadRecentItems();
    }
}
