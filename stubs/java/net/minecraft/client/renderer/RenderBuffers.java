// Plain stand-in for Minecraft 1.20.1's RenderBuffers: the shared buffer sources.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.Map;

public class RenderBuffers {
    /**
     * Unlike the game's source, this one gets no fixed per-layer buffers.
     */
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.m_109900_(Map.of(), new BufferBuilder(256));
    private final MultiBufferSource.BufferSource crumblingBufferSource = MultiBufferSource.m_109900_(Map.of(), new BufferBuilder(256));

    /** bufferSource() */
    public MultiBufferSource.BufferSource m_110104_() { return bufferSource; }

    /** crumblingBufferSource() */
    public MultiBufferSource.BufferSource m_110108_() { return crumblingBufferSource; }
}
