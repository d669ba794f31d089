// Stand-in for jPCT-AE (3-D engine, not served here): the named textures.
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {
    private static final TextureManager instance = new TextureManager();
    private final Map<String, Texture> textures = new HashMap<>();

    public static TextureManager getInstance() {
        return instance;
    }

    public synchronized void addTexture(String name, Texture texture) {
        textures.put(name, texture);
    }

    public synchronized boolean containsTexture(String name) {
        return textures.containsKey(name);
    }

    public synchronized void removeTexture(String name) {
        textures.remove(name);
    }

    public synchronized Texture getTexture(String name) {
        return textures.get(name);
    }

    /** Drops what the GPU holds for the textures; they are kept here. */
    public void flush() {
    }
}
