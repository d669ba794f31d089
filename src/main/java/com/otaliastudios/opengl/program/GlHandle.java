package com.otaliastudios.opengl.program;

import android.opengl.GLES20;

import com.otaliastudios.opengl.core.Egloo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.NoWhenBranchMatchedException;

/**
 * Holds the location (a) of a named attribute or uniform in a GL program, together with its name
 * (b).
 */
public final class GlHandle {

    public static final a_2 c = new a_2(null);

    public final String b;
    public final int a;


    public static final class a_2 {
        public a_2(DefaultConstructorMarker marker) {
        }

        /**
         * a builds an attribute handle and b a uniform handle. A null name is rejected before any
         * GL call.
         */
        public final GlHandle a(int program, String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            return new GlHandle(program, Type.ATTRIB, name, null);
        }

        public final GlHandle b(int program, String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            return new GlHandle(program, Type.UNIFORM, name, null);
        }
    }

    public enum Type {
        ATTRIB,
        UNIFORM
    }

    public GlHandle(int program, Type type, String name, DefaultConstructorMarker marker) {

        this.b = name;
        int glGetUniformLocation;
        // Both lookups need a current GL context on the calling thread. GL returns -1 when the
        // name is not an active variable of the program.
        switch (type) {
            case ATTRIB:
                glGetUniformLocation = GLES20.glGetAttribLocation(program, this.b);
                break;
            case UNIFORM:
                glGetUniformLocation = GLES20.glGetUniformLocation(program, this.b);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        this.a = glGetUniformLocation;
        Egloo.checkGlProgramLocation(this.a, this.b);
    }

}
