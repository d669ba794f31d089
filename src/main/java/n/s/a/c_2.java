package n.s.a;

import f.l.d.j_2;
import f.l.d.w;

import java.io.IOException;
import java.io.Reader;

import k.e0;

import n.e_2;

public final class c_2<T>
        implements e_2<e0, T> {
    public final j_2 a;
    public final w<T> b;

    public c_2(j_2 gson, w<T> adapter) {
        this.a = gson;
        this.b = adapter;
    }

    @Override
    public T a(e0 value) throws IOException {
        Reader reader = value.b;
        // A reader already stored on the body is reused instead of building a second one.
        if (reader == null) {
            reader = new e0.a_2(
                    value.k(), value.h());
            // cache the reader on the body
            value.b = reader;
        }
        f.l.d.b0.a_2 jsonReader = a.a(reader);
        // The finally closes the body even when the adapter throws.
        try {
            return b.a(jsonReader);
        } finally {
            value.close();
        }
    }
}
