// Plain stand-in for Minecraft 1.20.1's Material: a texture in an atlas.
package net.minecraft.client.resources.model;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public record Material(ResourceLocation atlas, ResourceLocation texture) {
    /** atlasLocation() */
    public ResourceLocation m_119193_() { return atlas; }
    /** texture() */
    public ResourceLocation m_119203_() { return texture; }
    /** sprite() */
    public TextureAtlasSprite m_119204_() { return Minecraft.atlas(atlas).m_118316_(texture); }
}
