// Plain stand-in for Minecraft 1.20.1's BlockEntityRenderDispatcher: the renderer of each block entity type, and drawing one block entity.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher {
    /** renderers */
    public final Map<BlockEntityType<?>, BlockEntityRenderer<?>> f_112253_ = new HashMap<>();
    /** camera */
    public Camera f_112249_;

    /** getRenderer(blockEntity) */
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) { return (BlockEntityRenderer<E>) f_112253_.get(blockEntity.m_58903_()); }

    /** render(blockEntity, partialTick, pose, buffers): camera-relative, lit by the level at its position */
    public <E extends BlockEntity> void m_112267_(E blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        BlockEntityRenderer<E> renderer = m_112265_(blockEntity);
        if (renderer == null || blockEntity.m_58904_() == null) return;
        Vec3 camera = f_112249_.m_90583_();
        // Here shouldRenderOffScreen skips the distance test; Minecraft's dispatcher checks only
        // shouldRender.
        if (!renderer.m_5932_(blockEntity) && !renderer.m_173568_(blockEntity, camera)) return;
        BlockPos pos = blockEntity.m_58899_();
        pose.m_85836_();
        // This stub moves the pose to the camera-relative block position itself; in Minecraft the
        // caller does this before calling render.
        pose.m_85837_(pos.m_123341_() - camera.f_82479_, pos.m_123342_() - camera.f_82480_, pos.m_123343_() - camera.f_82481_);
        renderer.m_6922_(blockEntity, partialTick, pose, buffers, LevelRenderer.m_109541_(blockEntity.m_58904_(), pos), OverlayTexture.f_118083_);
        pose.m_85849_();
    }
}
