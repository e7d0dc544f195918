// Plain stand-in for Minecraft 1.20.1's BlockEntityRenderer: draws one kind of block entity.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity> {
    /** render(blockEntity, partialTick, pose, buffers, light, overlay) */
    void m_6922_(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay);

    /** shouldRenderOffScreen(blockEntity) */
    default boolean m_5932_(T blockEntity) { return false; }

    /** getViewDistance() */
    default int m_142163_() { return 64; }

    /** shouldRender(blockEntity, cameraPos) */
    default boolean m_173568_(T blockEntity, Vec3 camera) {
        return Vec3.m_82512_(blockEntity.m_58899_()).m_82509_(camera, m_142163_());
    }
}
