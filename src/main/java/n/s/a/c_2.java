package n.s.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class c_2<T>
        implements Converter<ResponseBody, T> {
    public final Gson a;
    public final TypeAdapter<T> b;

    public c_2(Gson gson, TypeAdapter<T> adapter) {
        this.a = gson;
        this.b = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body keeps the reader it hands out, so a second call reuses it.
        Reader reader = value.charStream();
        JsonReader jsonReader = a.newJsonReader(reader);
        // The finally closes the body even when the adapter throws.
        try {
            return b.read(jsonReader);
        } finally {
            value.close();
        }
    }
}
