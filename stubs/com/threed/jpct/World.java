// Stand-in for jPCT-AE (3-D engine, not served here): renders plainly — each object's bitmap texture is drawn over the whole frame buffer.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class World {
    public final List<Object3D> objects = new ArrayList<>();
    private final Camera camera = new Camera();
    public RGBColor ambientLight = new RGBColor(0, 0, 0);

    public void setAmbientLight(int red, int green, int blue) {
        ambientLight = new RGBColor(red, green, blue);
    }

    public void addObject(Object3D object) {
        objects.add(object);
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Unlike jPCT-AE, where renderScene only transforms and lights and draw does the drawing, this
     * stub paints here and draw does nothing.
     */
    public void renderScene(FrameBuffer buffer) {
        for (Object3D object : objects) {
            Texture texture = object.textureName == null ? null : TextureManager.getInstance().getTexture(object.textureName);
            if (texture == null || texture.pixels == null) {
                continue;
            }
            for (int y = 0; y < buffer.height; y++) {
                for (int x = 0; x < buffer.width; x++) {
                    buffer.pixels[y * buffer.width + x] = texture.pixels[(y * texture.height / buffer.height) * texture.width + x * texture.width / buffer.width];
                }
            }
        }
    }

    public void draw(FrameBuffer buffer) {
    }

    public void removeAll() {
        objects.clear();
    }
}
