// Plain stand-in for Minecraft 1.20.1's Sheets: the atlas render types for blocks drawn as entities.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureAtlas;

public class Sheets {
    private static final RenderType SOLID = RenderType.m_110446_(TextureAtlas.f_118259_);
    private static final RenderType CUTOUT = RenderType.m_110452_(TextureAtlas.f_118259_);
    private static final RenderType TRANSLUCENT_CULL = RenderType.m_110467_(TextureAtlas.f_118259_);

    /** solidBlockSheet() */
    public static RenderType m_110789_() { return SOLID; }
    /** cutoutBlockSheet() */
    public static RenderType m_110790_() { return CUTOUT; }
    /** translucentCullBlockSheet() */
    public static RenderType m_110792_() { return TRANSLUCENT_CULL; }
}
