// Plain stand-in for Minecraft 1.20.1's GuiGraphics: HUD drawing that records the text and fills of the frame.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Every fill and string is also added to static lists that all instances share, which Minecraft's
 * GuiGraphics lacks; only clearRecorded empties them.
 */
public class GuiGraphics {
    /** Text drawn this frame, in drawing order: "text" as the player reads it. */
    public static final List<String> TEXT = new ArrayList<>();
    /** The same text with where and how it was drawn (GUI pixels after the pose). */
    public static final List<Text> DRAWN = new ArrayList<>();
    /** Rectangles filled this frame (GUI pixels after the pose). */
    public static final List<Fill> FILLS = new ArrayList<>();

    public record Text(String text, float x, float y, float scale, int color) { }

    public record Fill(float x1, float y1, float x2, float y2, int color) { }

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        this.minecraft = minecraft;
        this.buffers = buffers;
    }

    /** Clears what the previous frame recorded. */
    public static void clearRecorded() {
        TEXT.clear();
        DRAWN.clear();
        FILLS.clear();
    }

    /** guiWidth() */
    public int m_280182_() { return minecraft.m_91268_().m_85445_(); }
    /** guiHeight() */
    public int m_280206_() { return minecraft.m_91268_().m_85446_(); }
    /** pose() */
    public PoseStack m_280168_() { return pose; }
    /** bufferSource() */
    public MultiBufferSource.BufferSource m_280091_() { return buffers; }
    /** flush() */
    public void m_280262_() { buffers.m_109911_(); }

    /** fill(x1, y1, x2, y2, color) */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        Matrix4f m = pose.m_85850_().m_252922_();
        int lx = Math.min(x1, x2), hx = Math.max(x1, x2), ly = Math.min(y1, y2), hy = Math.max(y1, y2);
        Vector4f a = m.transform(new Vector4f(lx, ly, 0, 1)), b = m.transform(new Vector4f(hx, hy, 0, 1));
        FILLS.add(new Fill(a.x, a.y, b.x, b.y, color));
        VertexConsumer out = buffers.m_6299_(RenderType.m_285907_());
        out.m_252986_(m, lx, ly, 0).m_193479_(color).m_5752_();
        out.m_252986_(m, lx, hy, 0).m_193479_(color).m_5752_();
        out.m_252986_(m, hx, hy, 0).m_193479_(color).m_5752_();
        out.m_252986_(m, hx, ly, 0).m_193479_(color).m_5752_();
    }

    /** drawString(font, text, x, y, color, shadow): returns the end x */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        Matrix4f m = pose.m_85850_().m_252922_();
        Vector4f at = m.transform(new Vector4f(x, y, 0, 1));
        TEXT.add(text);
        DRAWN.add(new Text(text, at.x, at.y, m.getScale(new org.joml.Vector3f()).x, color));
        return font.m_272077_(text, x, y, color, shadow, m, buffers, Font.DisplayMode.NORMAL, 0, 15728880);
    }

    /** drawString(font, text, x, y, color): with shadow */
    public int m_280488_(Font font, String text, int x, int y, int color) { return m_280056_(font, text, x, y, color, true); }

    /** drawCenteredString(font, text, x, y, color) */
    public void m_280137_(Font font, String text, int x, int y, int color) { m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true); }
}
