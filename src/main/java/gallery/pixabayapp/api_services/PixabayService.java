/*
 * Builds a PixabayApi implementation over an OkHttp client with a response disk cache and a Gson
 * converter; each call makes a new cache, client and Retrofit instance.
 */
package gallery.pixabayapp.api_services;

import android.content.Context;

import com.google.gson.Gson;

import app.net.ContentHost;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class PixabayService {
    public static PixabayApi createPixabayService(Context context){
        // 10 * 1024 * 1024 = 10,485,760 bytes, kept in the app's cache directory.
        Cache cache = new Cache(context.getCacheDir(),10 * 1024 * 1024 );
        OkHttpClient okhttp = new OkHttpClient.Builder().cache(cache).build();

        // The REST client takes the Gson converter of n.s.a; its calls answer on the main thread
        Gson gson = new Gson();
        n.s.a.GsonConverterFactory gsonFactory = new n.s.a.GsonConverterFactory(gson);
        Retrofit retrofit = new Retrofit.Builder()
                .client(okhttp)
                .baseUrl(ContentHost.url("https://pixabay.com/"))
                .addConverterFactory(gsonFactory)
                .build();
        return retrofit.create(PixabayApi.class);
    }
}
