package n.s.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Builds c_2 and b_2 converters that share the one instance passed in.
 */
public final class a_2
        extends Converter.Factory {
    public final Gson a;

    public a_2(Gson gson) {
        // Rejected here so that every converter built later gets a non-null instance.
        if (gson == null) throw new NullPointerException("gson == null");
        this.a = gson;
    }

    @Override
    public Converter<ResponseBody, ?>
    responseBodyConverter(Type type,
      Annotation[] annotations,
      Retrofit retrofit) {
        // The annotations and the Retrofit instance are ignored; the adapter depends on the type alone.
        TypeAdapter<?> adapter =
                a.getAdapter(TypeToken.get(type));

        return new c_2<>(a, adapter);
    }

    @Override
    public Converter<?, RequestBody>
    requestBodyConverter(Type type,
      Annotation[] parameterAnnotations,
      Annotation[] methodAnnotations,
      Retrofit retrofit) {
        TypeAdapter<?> adapter =
                a.getAdapter(TypeToken.get(type));
        return new b_2<>(a, adapter);
    }
}
