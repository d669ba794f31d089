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
 * Builds GsonResponseBodyConverter and GsonRequestBodyConverter converters that share the one instance passed in.
 */
public final class GsonConverterFactory
        extends Converter.Factory {
    public final Gson gson;

    public GsonConverterFactory(Gson gson) {
        // Rejected here so that every converter built later gets a non-null instance.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?>
    responseBodyConverter(Type type,
      Annotation[] annotations,
      Retrofit retrofit) {
        // The annotations and the Retrofit instance are ignored; the adapter depends on the type alone.
        TypeAdapter<?> adapter =
                gson.getAdapter(TypeToken.get(type));

        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody>
    requestBodyConverter(Type type,
      Annotation[] parameterAnnotations,
      Annotation[] methodAnnotations,
      Retrofit retrofit) {
        TypeAdapter<?> adapter =
                gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
