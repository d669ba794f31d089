/*
 * Entry activity that routes incoming intents. A SEND, VIEW or EDIT carrying an image MIME type
 * shows the splash layout and the choice dialog with the received image URI. Anything else starts
 * MainActivity and closes this activity.
 */
package com.vellarel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import base.InitActivity;

import com.braveno.MainActivity;
import com.braveno.R;

public class SplashActivity extends InitActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        boolean start_main_activity = true;
        Uri receivedimage = null;

        if ((Intent.ACTION_SEND.equals(action) && type != null) ||
                (Intent.ACTION_VIEW.equals(action)&& type != null) ||
                (Intent.ACTION_EDIT.equals(action)&& type != null)) {

            // Those actions with a non-image type fall through to MainActivity.
            if (type.startsWith("image/")) {
                if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action)){
                    if( getIntent() != null)
                        receivedimage = getIntent().getData(); // Handle single image being sent
                }
                if (Intent.ACTION_SEND.equals(action)) {
                    // SEND carries the image as EXTRA_STREAM, whereas VIEW and EDIT carry it as
                    // the intent data.
                    receivedimage = intent.getParcelableExtra(Intent.EXTRA_STREAM); // Handle single image being sent
                }
                start_main_activity = false;
                setContentView(R.layout.splash_screen);
                showChoiceDialog(this, receivedimage, false);
            }

        }

        if(start_main_activity){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

    }



    @Override
    public void onStop(){
        // The progress view exists only when the splash layout was set, so the lookup can return
        // null otherwise.
        if(ready && findViewById(R.id.progreso_imagen_splash) != null)
            findViewById(R.id.progreso_imagen_splash).setVisibility(View.GONE);
        super.onStop();
    }
}
