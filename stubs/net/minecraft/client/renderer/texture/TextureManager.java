// Stand-in for Minecraft 1.21.1 (not the real class): a map of registered textures.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new LinkedHashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void release(ResourceLocation path) {
        AbstractTexture old = byPath.remove(path);
        if (old != null) {
            old.close();
        }
    }

    /** Stand-in: what is registered, in order. */
    public Map<ResourceLocation, AbstractTexture> registered() {
        return new LinkedHashMap<>(byPath);
    }
}
