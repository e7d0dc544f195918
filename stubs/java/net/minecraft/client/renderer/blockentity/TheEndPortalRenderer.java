// Plain stand-in for Minecraft 1.20.1's TheEndPortalRenderer: the starfield faces of an end-portal-like block.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.TheEndPortalBlockEntity;
import org.joml.Matrix4f;

public class TheEndPortalRenderer<T extends TheEndPortalBlockEntity> implements BlockEntityRenderer<T> {
    public TheEndPortalRenderer(BlockEntityRendererProvider.Context context) { }

    @Override
    public void m_6922_(T portal, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer out = buffers.m_6299_(m_142330_());
        float t = m_142489_(), b = m_142491_();
        face(portal, m, out, Direction.SOUTH, new float[][]{{0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}});
        face(portal, m, out, Direction.NORTH, new float[][]{{0, 1, 0}, {1, 1, 0}, {1, 0, 0}, {0, 0, 0}});
        face(portal, m, out, Direction.EAST, new float[][]{{1, 1, 0}, {1, 1, 1}, {1, 0, 1}, {1, 0, 0}});
        face(portal, m, out, Direction.WEST, new float[][]{{0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}});
        face(portal, m, out, Direction.DOWN, new float[][]{{0, b, 0}, {1, b, 0}, {1, b, 1}, {0, b, 1}});
        face(portal, m, out, Direction.UP, new float[][]{{0, t, 1}, {1, t, 1}, {1, t, 0}, {0, t, 0}});
    }

    private void face(T portal, Matrix4f m, VertexConsumer out, Direction side, float[][] corners) {
        if (!portal.m_6665_(side)) return;
        for (float[] c : corners) out.m_252986_(m, c[0], c[1], c[2]).m_5752_();
    }

    /** getOffsetUp() */
    protected float m_142489_() { return 0.75F; }

    /** getOffsetDown() */
    protected float m_142491_() { return 0.375F; }

    /** renderType() */
    protected RenderType m_142330_() { return RenderType.m_173239_(); }
}
