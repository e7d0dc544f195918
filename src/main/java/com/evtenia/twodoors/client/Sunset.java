/*
 * Draws a sunset sky with a position-color shader: a dome of 12 latitude bands by 48 segments
 * shaded by height, then a sun of 24 translucent discs and two solid squares, turned toward a
 * fixed direction. The caller's fog runnable runs first, and depth writes and culling are switched
 * off for both batches and back on at the end. Each batch reuses the shared Tesselator buffer in
 * quad mode and is flushed before the next begins.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

final class Sunset {
    static void render(PoseStack pose, Runnable fog) {
        // Disabled depth writes keep the sky from hiding later geometry, and disabled culling lets
        // the dome be seen from inside whatever its winding.
        fog.run(); RenderSystem.depthMask(false); RenderSystem.disableCull();
        RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_); RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        var tess = Tesselator.m_85913_(); var out = tess.m_85915_(); var matrix = pose.m_85850_().m_252922_();
        // Sky dome: 12 latitude rings of 48 segments each.
        out.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Each band spans pi/12 of latitude from -pi/2 up to pi/2, and each segment spans pi/24 of
        // longitude, so 48 segments close the full circle.
        for (int ring = 0; ring < 12; ring++) for (int segment = 0; segment < 48; segment++) {
            double a = Math.PI * segment / 24D, b = Math.PI * (segment + 1) / 24D;
            double lo = -Math.PI / 2D + Math.PI * ring / 12D, hi = lo + Math.PI / 12D;
            // The order low-a, low-b, high-b, high-a walks the corners of one quad.
            sky(out, matrix, a, lo); sky(out, matrix, b, lo); sky(out, matrix, b, hi); sky(out, matrix, a, hi);
        }
        tess.m_85914_();
        // Turns the frame -25 degrees about Y and -24 about X, so the sun drawn along +Z sits in
        // that direction.
        pose.m_85836_(); pose.m_252781_(Axis.f_252436_.m_252977_(-25F)); pose.m_252781_(Axis.f_252529_.m_252977_(-24F));
        matrix = pose.m_85850_().m_252922_(); out.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Sun glow: stacked translucent discs, fainter as they grow.
        for (int ring = 24; ring >= 1; ring--) {
            // Discs are drawn from largest to smallest; ring 24 has radius 66.8 and alpha 0.006,
            // and ring 1 has radius 16.2 and alpha 0.0244.
            float radius = 14F + ring * 2.2F, alpha = 0.006F + (24 - ring) * 0.0008F;
            for (int i = 0; i < 48; i++) {
                double a = Math.PI * i / 24D, b = Math.PI * (i + 1) / 24D;
                // Each wedge is a quad with the centre repeated, so quad mode effectively draws a
                // triangle at depth 99.
                vertex(out, matrix, 0F, 0F, 99F, 1F, 0.85F, 0.31F, alpha);
                vertex(out, matrix, (float) Math.cos(a) * radius, (float) Math.sin(a) * radius, 99F, 1F, 0.85F, 0.31F, alpha);
                vertex(out, matrix, (float) Math.cos(b) * radius, (float) Math.sin(b) * radius, 99F, 1F, 0.85F, 0.31F, alpha);
                vertex(out, matrix, 0F, 0F, 99F, 1F, 0.85F, 0.31F, alpha);
            }
        }
        // Squares of half-size 16 and 12 at depths 98 and 97 sit in front of the glow and form the
        // opaque sun.
        square(out, matrix, 16F, 98F, 1F, 0.96F, 0.58F); square(out, matrix, 12F, 97F, 1F, 1F, 0.94F);
        tess.m_85914_(); pose.m_85849_();
        RenderSystem.enableCull(); RenderSystem.disableBlend(); RenderSystem.depthMask(true);
    }
    private static void sky(BufferBuilder out, Matrix4f m, double angle, double height) {
        // Below the horizon the clamp gives 0, so the whole lower half takes the horizon color; at
        // height pi/6, 0.5 raised to 0.6 is about 0.66, making red about 0.87.
        double radius = Math.cos(height) * 200D; float low = (float) Math.max(0D, Math.sin(height));
        float k = (float) Math.pow(low, 0.6D);
        vertex(out, m, (float) (Math.sin(angle) * radius), (float) (Math.sin(height) * 200D),
                (float) (Math.cos(angle) * radius), 1F - 0.2F * k, 0.89F - 0.48F * k, 0.46F - 0.31F * k, 1F);
    }
    /**
     * An opaque square with corners at plus and minus s, facing along Z at depth d.
     */
    private static void square(BufferBuilder out, Matrix4f m, float s, float d, float r, float g, float b) {
        vertex(out, m, -s, -s, d, r, g, b, 1F); vertex(out, m, s, -s, d, r, g, b, 1F);
        vertex(out, m, s, s, d, r, g, b, 1F);   vertex(out, m, -s, s, d, r, g, b, 1F);
    }
    private static void vertex(BufferBuilder out, Matrix4f m, float x, float y, float z, float r, float g, float b,
                               float a) {
        out.m_252986_(m, x, y, z).m_85950_(r, g, b, a).m_5752_();
    }
    /**
     * Private so the class is used only through its static render method.
     */
    private Sunset() {}
}
