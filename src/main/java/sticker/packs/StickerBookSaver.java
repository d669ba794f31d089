/*
 * Saves the sticker book as JSON in the "StickerMaker" SharedPreferences under the key
 * "stickerbook". Gson turns each Uri into its string form, and the registry reads the text back
 * with UriDeserializer. cachedJson holds the last JSON written, so repeated saves of an unchanged
 * list do not write again.
 */
package sticker.packs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.braveno.stickers.whatsapp_api.StickerPack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StickerBookSaver {
    /**
     * Starts empty, so the first successful save in a process always writes.
     */
    public static String cachedJson = "";

    public static boolean saveStickerBook(List<StickerPack> stickerBook, Context context) {

        try {
            SharedPreferences settings = context.getSharedPreferences("StickerMaker",Context.MODE_PRIVATE);
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Uri.class, new StickerBookSaver.UriSerializer());

            Gson gson = gsonBuilder.create();
            String json = gson.toJson(stickerBook, new TypeToken<ArrayList<StickerPack>>() {}.getType());
            // A write is skipped only when the new JSON matches the last written text exactly.
            if (!cachedJson.equals(json)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("stickerbook", json);
                editor.apply();
                cachedJson = json;
            }
            return true;
        } catch (Exception e) {
            // Clearing the cache makes sure the next successful save writes, even if its JSON
            // matches what was cached before the failure.
            cachedJson = "";
            return false;
        }
    }

    public static class UriSerializer implements JsonSerializer<Uri> {
        @Override
        public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }
    }

    public static class UriDeserializer implements JsonDeserializer<Uri> {
        @Override
        public Uri deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
            return Uri.parse(json.toString().replace("\"", ""));
        }
    }
}
