// Plain stand-in for Minecraft 1.20.1's Font: fixed-advance glyphs, each drawn as one quad.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public class Font {
    /** lineHeight */
    public final int f_92865_ = 9;
    private static final ResourceLocation GLYPHS = new ResourceLocation("minecraft", "textures/font/ascii.png");

    /** Advance of one character in GUI pixels. */
    public int advance(int codePoint) { return codePoint == ' ' ? 4 : codePoint == 'i' || codePoint == 'l' || codePoint == '.' || codePoint == ',' || codePoint == '!' ? 2 : 6; }

    /** width(text) */
    public int m_92895_(String text) { return text == null ? 0 : text.codePoints().map(this::advance).sum(); }

    /** width(component) */
    public int m_92852_(Component text) { return m_92895_(text.getString()); }

    /** drawInBatch(text, x, y, color, shadow, matrix, buffers, mode, background, light): one quad per visible glyph (twice with shadow); returns the end x */
    public int m_272077_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        // mode and background are ignored here, while Minecraft picks a see-through or
        // polygon-offset render type by mode and draws a background quad when background is
        // nonzero.
        VertexConsumer out = buffers.m_6299_(RenderType.m_110497_(GLYPHS));
        if (shadow) glyphs(text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000, matrix, out, light);
        return (int) glyphs(text, x, y, color, matrix, out, light) + (shadow ? 1 : 0);
    }

    /** drawInBatch(component, ...) */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        // The component's styles, such as colors and formatting, are dropped; Minecraft draws
        // them.
        return m_272077_(text.getString(), x, y, color, shadow, matrix, buffers, mode, background, light);
    }

    private float glyphs(String text, float x, float y, int color, Matrix4f m, VertexConsumer out, int light) {
        float r = (color >> 16 & 255) / 255F, g = (color >> 8 & 255) / 255F, b = (color & 255) / 255F, a = (color >>> 24) / 255F;
        for (int c : text.codePoints().toArray()) {
            int w = advance(c);
            if (c != ' ') {
                out.m_252986_(m, x, y, 0F).m_85950_(r, g, b, a).m_7421_(0F, 0F).m_85969_(light).m_5752_();
                out.m_252986_(m, x, y + 8F, 0F).m_85950_(r, g, b, a).m_7421_(0F, 1F).m_85969_(light).m_5752_();
                out.m_252986_(m, x + w - 1, y + 8F, 0F).m_85950_(r, g, b, a).m_7421_(1F, 1F).m_85969_(light).m_5752_();
                out.m_252986_(m, x + w - 1, y, 0F).m_85950_(r, g, b, a).m_7421_(1F, 0F).m_85969_(light).m_5752_();
            }
            x += w;
        }
        return x;
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
