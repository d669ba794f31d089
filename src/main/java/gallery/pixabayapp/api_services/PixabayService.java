package gallery.pixabayapp.api_services;

import android.content.Context;

import f.l.d.j_2;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import k.d_2;
import k.v;
import k.z;

import n.a_2;
import n.l_2;
import n.o_2;
import n.p_2;
import n.r_2;

public class PixabayService {
    /**
     * Each call builds a new client. The size is 10 * 1024 * 1024 = 10,485,760 bytes in the app
     * cache directory.
     */
    public static PixabayApi createPixabayService(Context context){
        d_2 cache = new d_2(context.getCacheDir(),10 * 1024 * 1024 );
        z.a_2 b = new z.a_2();
        b.k_3 = cache;

        z okhttp = new z(b);

        // Assemble the REST client: built-in and Gson converters, base URL check, platform executor
        l_2 platform = l_2.a;
        List converterFactories = new ArrayList<>();
        ArrayList callAdapterFactories = new ArrayList<>();
        // The converters are kept in insertion order: a_2 first, then the Gson factory.
        converterFactories.add(new a_2());
        j_2 gson = new j_2();
        n.s.a.a_2 gsonFactory = new n.s.a.a_2(gson);
        r_2.a(gsonFactory, "factory == null");
        converterFactories.add(gsonFactory);
        r_2.a(okhttp, "client == null");
        r_2.a(okhttp, "factory == null");
        r_2.a("https://pixabay.com/", "baseUrl == null");
        v baseUrl = v.l.c("https://pixabay.com/");
        if (baseUrl == null) {
            throw new IllegalArgumentException("Illegal URL: " + "https://pixabay.com/");
        }
        r_2.a(baseUrl, "baseUrl == null");
        List<String> pathSegments = baseUrl.g;
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        if (baseUrl == null) {
            throw new IllegalStateException("Base URL required.");
        }
        Executor executor = platform.a();
        List adapterFactories = new ArrayList<>(callAdapterFactories);
        adapterFactories.add(platform.a(executor));
        ArrayList converters = new ArrayList<>(converterFactories);
        p_2 retrofit = new p_2(okhttp, baseUrl, converters, adapterFactories, executor, false);
        r_2.a(PixabayApi.class);
        // Eagerly resolve the service methods when validation is enabled
        if (retrofit.f) {
            l_2 methodPlatform = l_2.a;
            for (Method method : PixabayApi.class.getDeclaredMethods()) {
                if (!methodPlatform.a(method)) {
                    retrofit.a(method);
                }
            }
        }
        // Every PixabayApi call goes through an o_2 built from retrofit. Callers get a separate
        // client and cache on each createPixabayService call.
        return (PixabayApi) Proxy.newProxyInstance(PixabayApi.class.getClassLoader(), new Class[]{PixabayApi.class},
                new o_2(retrofit, PixabayApi.class));
    }
}
