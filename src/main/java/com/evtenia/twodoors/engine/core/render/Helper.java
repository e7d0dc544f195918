// Plain stand-in for the engine's render helpers: blitting a render target to the screen is one textured quad.
package com.evtenia.twodoors.engine.core.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;

public final class Helper {
    /**
     * Stretches the whole texture of target over one quad with corners left, right, bottom and up:
     * texture (0,0) sits at left-bottom and (1,1) at right-up.
     */
    public static void drawFramebuffer(RenderTarget target, boolean doUseAlphaBlend, boolean doEnableModifyAlpha, int left, int right, int bottom, int up) {
        // The blend state chosen here is left as it is after the call.
        if (doUseAlphaBlend) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        } else {
            RenderSystem.disableBlend();
        }
        // The alpha channel is written only when doEnableModifyAlpha is true. The mask is reset to
        // all-true at the end, so later draws can write alpha again.
        RenderSystem.colorMask(true, true, true, doEnableModifyAlpha);
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, target.m_83975_());
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // The corners go left-bottom, right-bottom, right-up, left-up, which is one quad in QUADS
        // mode.
        builder.m_5483_(left, bottom, 0).m_7421_(0, 0).m_5752_();
        builder.m_5483_(right, bottom, 0).m_7421_(1, 0).m_5752_();
        builder.m_5483_(right, up, 0).m_7421_(1, 1).m_5752_();
        builder.m_5483_(left, up, 0).m_7421_(0, 1).m_5752_();
        // The buffer is ended and drawn at once, before the colour mask is restored.
        BufferUploader.m_231202_(builder.m_231175_());
        RenderSystem.colorMask(true, true, true, true);
    }

    private Helper() {}
}
