package com.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.iterable.BitmapUtils;
import app.net.ContentHost;

/**
 * Background requests from the screens. Extra msgConsentInput says what to do: "downloadimage" fetches
 * the image at the URL in adj into the private file "temporal" + BitmapUtils.toFileName(url); "QUESTION"
 * asks for the stored ad consent; "ConsentInformationPERSONALIZED" / "...NOPERSONALIZED" store it.
 * Replies are broadcast with the action given in extra origen, read by serviceReceiver.
 */
public class serviceService extends IntentService {

    public serviceService() {
        super("serviceService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String origen = intent.getStringExtra("origen");
        String msg = intent.getStringExtra("msgConsentInput");
        if ("downloadimage".equals(msg)) {
            String fichero = downloadImage(intent.getStringExtra("adj"), origen);
            reply(origen, new Intent().putExtra("msgConsentOutput", "downloadimage").putExtra("fichero", fichero));
        } else if ("QUESTION".equals(msg)) {
            ConsentStatus status = ConsentInformation.getInstance(this).getConsentStatus();
            reply(origen, new Intent().putExtra("msgConsentOutput", "QUESTION").putExtra("consentStatus", status.name()));
        } else if ("ConsentInformationPERSONALIZED".equals(msg)) {
            ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
        } else if ("ConsentInformationNOPERSONALIZED".equals(msg)) {
            ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        }
    }

    /** The private file name of the downloaded image, or null when it could not be fetched. */
    public String downloadImage(String url, String origen) {
        if (url == null) {
            return null;
        }
        String fichero = "temporal" + BitmapUtils.toFileName(url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ContentHost.url(url)).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = openFileOutput(fichero + "Tmp", MODE_PRIVATE)) {
                byte[] buffer = new byte[8192];
                long leidos = 0;
                int n, ultimo = -1;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    leidos += n;
                    int progreso = total > 0 ? (int) (leidos * 100 / total) : ultimo;
                    if (progreso != ultimo) {
                        ultimo = progreso;
                        reply(origen, new Intent().putExtra("msgConsentOutput", "progress").putExtra("progreso", progreso));
                    }
                }
            }
            // Only a whole download takes the cache name
            return getFileStreamPath(fichero + "Tmp").renameTo(getFileStreamPath(fichero)) ? fichero : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void reply(String origen, Intent intent) {
        if (origen != null) {
            sendBroadcast(intent.setAction(origen).setPackage(getPackageName()));
        }
    }
}
