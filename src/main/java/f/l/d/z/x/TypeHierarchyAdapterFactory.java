package f.l.d.z.x;

import com.google.gson.JsonSyntaxException;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Hands values of a base type and its subtypes to a single adapter, checking
 * that what the adapter reads is an instance of the requested type.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class TypeHierarchyAdapterFactory implements TypeAdapterFactory {

    public final Class baseType;
    public final TypeAdapter typeAdapter;

    public TypeHierarchyAdapterFactory(Class baseType, TypeAdapter typeAdapter) {
        this.baseType = baseType;
        this.typeAdapter = typeAdapter;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        final Class<? super R> rawType = type.getRawType();
        // Returning null tells Gson this factory does not handle the type, so it tries the next
        // factory.
        if (!baseType.isAssignableFrom(rawType)) {
            return null; // this factory only handles the base type and its subtypes
        }

        return new TypeAdapter<R>() {
            @Override
            public void write(JsonWriter out, R value) throws IOException {
               // Writing goes straight to the shared adapter, with no check on the value's type.
               typeAdapter.write(out, value);
            }
            @Override
            public R read(JsonReader in) throws IOException {
                Object inst = typeAdapter.read(in);
                // The shared adapter may return any subtype of the base type, so the result is
                // checked against the exact requested type. Null passes through unchecked.
                if(inst != null && !rawType.isInstance(inst)){
                    throw new JsonSyntaxException("Expected a " + rawType.getName()
                            + " but was "+inst.getClass().getName());
                }
                return (R) inst;
            }
        };
    }

    @Override
    public String toString() {
        return "Factory[typeHierarchy=" + baseType.getName()
                + ",adapter=" + typeAdapter + "]";
    }
}
