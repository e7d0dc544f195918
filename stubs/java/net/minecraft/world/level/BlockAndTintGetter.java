// Plain stand-in for Minecraft 1.20.1's BlockAndTintGetter: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.lighting.LevelLightEngine;

/**
 * Sky light here is always 15, and block light is only the emission of the block at that spot,
 * while Minecraft reads both from the light engine.
 */
public interface BlockAndTintGetter extends BlockGetter {
    /** getLightEngine() */
    LevelLightEngine m_5518_();
    /** getBrightness(layer, pos) */
    default int m_45517_(LightLayer layer, BlockPos pos) { return layer == LightLayer.SKY ? 15 : m_7146_(pos); }
    /** getRawBrightness(pos, skyDarken) */
    default int m_45524_(BlockPos pos, int skyDarken) { return Math.max(m_45517_(LightLayer.SKY, pos) - skyDarken, m_45517_(LightLayer.BLOCK, pos)); }
}
