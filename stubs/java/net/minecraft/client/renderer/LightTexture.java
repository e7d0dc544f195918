// Plain stand-in for Minecraft 1.20.1's LightTexture: packing of block and sky light.
package net.minecraft.client.renderer;

public class LightTexture {
    /** FULL_BRIGHT */
    public static final int f_173040_ = 15728880;
    /** FULL_SKY */
    public static final int f_173041_ = 15728640;
    /** FULL_BLOCK */
    public static final int f_173042_ = 240;

    /** pack(block, sky) */
    public static int m_109885_(int block, int sky) { return block << 4 | sky << 20; }
    /** block(packed) */
    public static int m_109883_(int packed) { return (packed & 0xFFFF) >> 4; }
    /** sky(packed) */
    public static int m_109894_(int packed) { return packed >> 20 & 0xFFFF; }
}
