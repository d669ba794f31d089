package n.s.a;

import f.l.d.j_2;
import f.l.d.w;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import k.c0;
import k.e0;

import n.e_2;
import n.p_2;

/**
 * Builds c_2 and b_2 converters that share the one instance passed in.
 */
public final class a_2
        extends e_2.a_2 {
    public final j_2 a;

    public a_2(j_2 gson) {
        // Rejected here so that every converter built later gets a non-null instance.
        if (gson == null) throw new NullPointerException("gson == null");
        this.a = gson;
    }

    @Override
    public e_2<e0, ?>
    a(Type type,
      Annotation[] annotations,
      p_2 retrofit) {
        // The annotations and p_2 are ignored; the adapter depends on the type alone.
        w<?> adapter =
                a.a(new f.l.d.a0.a_2(type));

        return new c_2<>(a, adapter);
    }

    @Override
    public e_2<?, c0>
    a(Type type,
      Annotation[] parameterAnnotations,
      Annotation[] methodAnnotations,
      p_2 retrofit) {
        w<?> adapter =
                a.a(new f.l.d.a0.a_2(type));
        return new b_2<>(a, adapter);
    }
}
