// Stand-in for jPCT-AE (3-D engine, not served here): a GLSL shader program and its uniforms, kept until a GL context compiles it;
// the shadow code reads its resources and flags. Compiling marks it loaded.
package com.threed.jpct;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class GLSLShader {
    private static int lastId = 0;
    private static GLSLShader instance;

    public final int id;
    public String vertexSource;
    public String fragmentSource;
    public final Map<String, Object> uniforms = new HashMap<>();
    public boolean injected = false;
    public boolean isDepthShader = false;
    public boolean loaded = false;
    public boolean uniformsDirty = false;
    public final Map<String, ShaderUniform> uniformOverrides = new HashMap<>();
    public ShaderUniform sharedUniform;

    public static class ShaderUniform {
        public int type;
        public int location = -1;
        public final String name;
        public Object value;
        public boolean applied = false;

        public ShaderUniform(int type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    public GLSLShader(String vertexSource, String fragmentSource) {
        synchronized (GLSLShader.class) {
            id = ++lastId;
        }
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    /** A shader with empty sources, for its resource loading. */
    public static synchronized GLSLShader getInstance() {
        if (instance == null) {
            instance = new GLSLShader("", "");
        }
        return instance;
    }

    /** A text resource from the class path, or "" when there is none. */
    public String loadTextResource(String name) {
        try (InputStream in = getClass().getResourceAsStream(name)) {
            return in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public void setUniform(String name, float value) {
        uniforms.put(name, value);
        uniformsDirty = true;
    }

    public void setUniform(String name, float[] value) {
        uniforms.put(name, value);
        uniformsDirty = true;
    }

    public void setUniform(String name, Matrix value) {
        uniforms.put(name, value);
        uniformsDirty = true;
    }

    /** The location of a uniform once compiled (its index among the uniforms), or -1. */
    public int getUniformLocation(String name) {
        int index = 0;
        for (String uniform : uniforms.keySet()) {
            if (uniform.equals(name)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public void applyUniform(ShaderUniform uniform) {
        uniforms.put(uniform.name, uniform.value);
        uniform.applied = true;
    }

    public void compile() {
        loaded = true;
        uniformsDirty = false;
    }
}
