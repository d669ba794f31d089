// Stand-in for jPCT-AE (3-D engine, not served here): its GLSL shader class, under the name the shadow code copied from the engine uses. It keeps
// the sources and uniforms; compiling marks it loaded.
package render.shadow;

import com.threed.jpct.GLSLShader;
import com.threed.jpct.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CameraController extends GLSLShader {
    private static CameraController instance;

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

    public CameraController(String vertexSource, String fragmentSource) {
        super(vertexSource, fragmentSource);
    }

    /** A shader with empty sources, for its resource loading. */
    public static synchronized CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController("", "");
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

    @Override
    public void setUniform(String name, float value) {
        super.setUniform(name, value);
        uniformsDirty = true;
    }

    @Override
    public void setUniform(String name, float[] value) {
        super.setUniform(name, value);
        uniformsDirty = true;
    }

    @Override
    public void setUniform(String name, Matrix value) {
        super.setUniform(name, value);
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
