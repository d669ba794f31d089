/*
 * Turns a value into a JSON request body: the type adapter writes the value through a Gson JSON
 * writer into an in-memory buffer, and the buffer's bytes become a body labelled as UTF-8 JSON.
 */
package n.s.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

public final class GsonRequestBodyConverter<T>
        implements Converter<T, RequestBody> {
    public static final MediaType MEDIA_TYPE
            = MediaType.get("application/json; charset=UTF-8");
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        // The writer encodes in UTF-8 to match the charset declared in MEDIA_TYPE; changing one without the
        // other mislabels the body.
        Writer writer = new OutputStreamWriter(
                buffer.outputStream(), UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing the JSON writer flushes the pending characters through the stream writer into
        // the buffer, so reading the buffer before this could miss the end of the output.
        jsonWriter.close();
        return RequestBody
                .create(MEDIA_TYPE, buffer.readByteString());
    }
}
