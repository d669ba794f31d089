package n.s.a;

import f.l.d.j_2;
import f.l.d.w;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import k.c0;
import k.x;

import l.f_2;
import l.g_2;

import n.e_2;

public final class b_2<T>
        implements e_2<T, c0> {
    public static final x c
            = x.a("application/json; charset=UTF-8");
    public static final Charset d = Charset.forName("UTF-8");
    public final j_2 a;
    public final w<T> b;

    public b_2(j_2 gson, w<T> adapter) {
        this.a = gson;
        this.b = adapter;
    }

    @Override
    public c0 a(T value) throws IOException {
        f_2 buffer = new f_2();
        // The writer encodes in UTF-8 to match the charset declared in c; changing one without the
        // other mislabels the body.
        Writer writer = new OutputStreamWriter(
                new g_2(buffer), d);
        f.l.d.b0.b_2 jsonWriter = a.a(writer);
        b.a(jsonWriter, value);
        // Closed before the buffer is read so that pending output reaches it.
        jsonWriter.close();
        return c0.a
                .a(c, buffer.n());
    }
}
