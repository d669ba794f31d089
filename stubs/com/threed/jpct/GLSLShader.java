// Stand-in for jPCT-AE (3-D engine, not served here): a GLSL shader program and its uniforms, kept until a GL context compiles it.
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

public class GLSLShader {
    private static int lastId = 0;

    public final int id;
    public String vertexSource;
    public String fragmentSource;
    public final Map<String, Object> uniforms = new HashMap<>();

    public GLSLShader(String vertexSource, String fragmentSource) {
        synchronized (GLSLShader.class) {
            id = ++lastId;
        }
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    public void setUniform(String name, float value) {
        uniforms.put(name, value);
    }

    public void setUniform(String name, float[] value) {
        uniforms.put(name, value);
    }

    public void setUniform(String name, Matrix value) {
        uniforms.put(name, value);
    }
}
