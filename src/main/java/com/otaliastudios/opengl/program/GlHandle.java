package com.otaliastudios.opengl.program;

import android.opengl.GLES20;

import com.otaliastudios.opengl.core.Egloo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.NoWhenBranchMatchedException;

/**
 * Holds the location (value) of a named attribute or uniform in a GL program, together with its
 * name.
 */
public final class GlHandle {

    public static final Companion Companion = new Companion(null);

    public final String name;
    public final int value;


    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        /**
         * getAttrib builds an attribute handle and getUniform a uniform handle. A null name is
         * rejected before any GL call.
         */
        public final GlHandle getAttrib(int program, String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            return new GlHandle(program, Type.ATTRIB, name, null);
        }

        public final GlHandle getUniform(int program, String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            return new GlHandle(program, Type.UNIFORM, name, null);
        }
    }

    public enum Type {
        ATTRIB,
        UNIFORM
    }

    public GlHandle(int program, Type type, String name, DefaultConstructorMarker marker) {

        this.name = name;
        int location;
        // Both lookups need a current GL context on the calling thread. GL returns -1 when the
        // name is not an active variable of the program.
        switch (type) {
            case ATTRIB:
                location = GLES20.glGetAttribLocation(program, this.name);
                break;
            case UNIFORM:
                location = GLES20.glGetUniformLocation(program, this.name);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        this.value = location;
        Egloo.checkGlProgramLocation(this.value, this.name);
    }

}
