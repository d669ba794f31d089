/*
 * Base activity that tracks whether it is resumed and keeps an image counter stored in the
 * BraveNoPrefs preferences. The counter drives interstitial loading on every third count, and the
 * class also offers stream-copy helpers. maybeLoadAd reads the counter and may call
 * loadInterstitial, whose listener updates interstitialLoaded and leftApplication and shows the ad
 * only when asked to and while isResumed is true. incrementCounter writes the counter back, so the
 * multiple-of-three check sees the value saved by earlier calls.
 */
package base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdRequestFactory;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BasicActivity extends AppCompatActivity
{
    public int readPadding=1;
    public InterstitialAd interstitial;
    public boolean interstitialLoaded = false;
    public boolean leftApplication = false;
    public int contador=0;
    /**
     * Set by onPause and onResume, and checked when an ad finishes loading so it is not shown over
     * a paused activity.
     */
    public boolean isResumed=true;

    @Override
    public void onPause() {
        isResumed=false;
        super.onPause();
    }
    @Override
    public void onResume() {
        isResumed=true;
        super.onResume();
    }
    public void releaseAds(){
    }

    public void maybeLoadAd(final Context context){
        SharedPreferences prefs = getSharedPreferences("BraveNoPrefs", MODE_PRIVATE);
        contador = prefs.getInt("CuentaImagenes", 0);
        // Loads without showing, so for stored counts 0, 3, 6 and so on the ad is fetched ahead of
        // time.
        if(contador%3==0) {
            loadInterstitial(context,false);
        }
    }
    public void incrementCounter(){
        // At 1001 the count resets to 1 and is then incremented to 2, so the stored value never
        // exceeds 1001.
        if(contador>1000){
            contador=1;
        }
        contador++;
        SharedPreferences prefs = getSharedPreferences("BraveNoPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CuentaImagenes", contador);
        // commit writes synchronously, so the stored value is current before the next maybeLoadAd
        // reads it.
        editor.commit();
    }
    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, unlike in
     * copyStreamSkipping.
     */
    public void copyStream(InputStream is, OutputStream os) throws IOException
    {
        byte[] buffer=new byte[1024];
        while(true)
        {
            int bytesRead = is.read(buffer);
            if(bytesRead == -1)
            {
                break;
            }
            os.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Closes both streams in every case and swallows IO errors after printing them, so callers
     * cannot tell a failed copy from a complete one.
     */
    public void copyStreamSkipping(InputStream is, OutputStream os, boolean skip){
        try
        {
            int bytesRead=0;
            if(!skip) // Copia normal
            {
                copyStream(is,os);
            }
            else // si se especificó skip, se descarta una parte inicial del flujo antes de copiar
            {
                byte[] buffer=new byte[1024];
                // readFully discards a fixed-length prefix whose size is derived from readPadding.
                // If the stream is shorter, the resulting EOFException is caught below and nothing
                // is copied.
                new DataInputStream(is).readFully(new byte[(int)Math.sqrt(readPadding + 163353960)]);
                while(true)
                {
                    bytesRead=is.read(buffer);
                    if(bytesRead==-1)
                    {
                        break;
                    }
                    os.write(buffer,0,bytesRead);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(is!=null)
            {
                try
                {
                    is.close();
                }
                catch(IOException e)
                {

                }
            }
            if(os!=null)
            {
                try
                {
                    os.close();
                }
                catch(IOException e)
                {

                }
            }
        }
    }

    public void loadInterstitial(final Context context, final boolean showWhenLoaded) {
            // Check that Android System WebView is 56 or up.
        boolean proceed=true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            PackageManager pm = getPackageManager();
            try {
                PackageInfo pInfo = pm.getPackageInfo("com.google.android.webview", 0);
                // The major version is the text before the first dot, so a version name of 55.0
                // gives 55 and blocks loading. Any failure, such as a missing package or a name
                // without a dot, lands in the empty catch and leaves proceed true.
                String v = pInfo.versionName.substring(0, pInfo.versionName.indexOf("."));
                if (v != null
                        && Integer.parseInt(v) < 56) {
                    proceed = false;
                }
            } catch (Exception e) {
            }
        }
        if(!proceed){
            return;
        }
        // Each call replaces any earlier InterstitialAd, so the listener flags describe only the
        // latest request.
        interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            AdRequest adRequest=AdRequestFactory.getInstance().createAdRequest(context);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    interstitialLoaded=false;
                }

                @Override
                public void onAdOpened() {
                }

                // The loaded flag is set either way; the ad is shown only
                // when showWhenLoaded is set and the activity is resumed.
                @Override
                public void onAdLoaded() {
                    if(showWhenLoaded) {
                        interstitialLoaded = true;
                        if (isResumed) {
                            interstitial.show();
                        }
                    }else{
                        interstitialLoaded=true;
                    }
                }

                @Override
                public void onAdClosed() {
                    // Only ads requested for immediate display clear the loaded flag when closed.
                    if(showWhenLoaded) {
                        interstitialLoaded = false;
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    // Nothing in this class clears this flag again.
                    leftApplication = true;
                }
            });
            interstitial.loadAd(adRequest);
    }
}
