// Plain stand-in for Minecraft 1.20.1's TextureAtlas: sprites placed on a grid as they are first asked for.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    /** LOCATION_BLOCKS */
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
    /** LOCATION_PARTICLES */
    public static final ResourceLocation f_118260_ = new ResourceLocation("textures/atlas/particles.png");
    private static final int GRID = 64;
    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) { this.location = location; }

    /** location() */
    public ResourceLocation m_118330_() { return location; }

    /** getSprite(name) */
    public TextureAtlasSprite m_118316_(ResourceLocation name) {
        // Any name gets the next grid cell on its first request, where Minecraft gives its missing
        // sprite for names it has not stitched.
        return sprites.computeIfAbsent(name, n -> {
            int i = sprites.size(), x = i % GRID, y = i / GRID % GRID;
            float s = 1F / GRID;
            return new TextureAtlasSprite(location, n, x * s, (x + 1) * s, y * s, (y + 1) * s);
        });
    }
}
