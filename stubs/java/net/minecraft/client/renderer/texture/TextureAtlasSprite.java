// Plain stand-in for Minecraft 1.20.1's TextureAtlasSprite: a named region of an atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlas;
    private final ResourceLocation name;
    private final float u0, u1, v0, v1;

    /**
     * This stub takes the UV bounds directly, while Minecraft's sprite works them out from its
     * pixel position in the atlas and the atlas size.
     */
    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name, float u0, float u1, float v0, float v1) {
        this.atlas = atlas;
        this.name = name;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    /** atlasLocation() */
    public ResourceLocation m_247685_() { return atlas; }
    /** the sprite's name */
    public ResourceLocation name() { return name; }
    /** getU0() */
    public float m_118409_() { return u0; }
    /** getU1() */
    public float m_118410_() { return u1; }
    /** getV0() */
    public float m_118411_() { return v0; }
    /** getV1() */
    public float m_118412_() { return v1; }
    /** getU(pixel 0..16) */
    public float m_118367_(double u) { return u0 + (u1 - u0) * (float) u / 16F; }
    /** getV(pixel 0..16) */
    public float m_118393_(double v) { return v0 + (v1 - v0) * (float) v / 16F; }

    @Override
    public String toString() { return "sprite[" + name + "]"; }
}
