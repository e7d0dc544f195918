// Plain stand-in for Minecraft 1.20.1's EntityRenderer: draws one kind of entity; light and culling as the game does.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    /** entityRenderDispatcher */
    protected final EntityRenderDispatcher f_114476_;
    /** shadowRadius */
    protected float f_114477_;
    /** shadowStrength */
    protected float f_114478_ = 1F;

    protected EntityRenderer(EntityRendererProvider.Context context) { this.f_114476_ = context.m_174022_(); }

    /** getPackedLightCoords(entity, partialTick): block and sky light at the entity's light probe */
    public int m_114505_(T entity, float partialTick) {
        BlockPos pos = BlockPos.m_274446_(entity.m_7371_(partialTick));
        return LightTexture.m_109885_(m_6086_(entity, pos), m_114508_(entity, pos));
    }

    /** getSkyLightLevel(entity, pos) */
    protected int m_114508_(T entity, BlockPos pos) { return entity.m_9236_().m_45517_(LightLayer.SKY, pos); }

    /** getBlockLightLevel(entity, pos) */
    protected int m_6086_(T entity, BlockPos pos) { return entity.m_6060_() ? 15 : entity.m_9236_().m_45517_(LightLayer.BLOCK, pos); }

    /** shouldRender(entity, frustum, camX, camY, camZ) */
    public boolean m_5523_(T entity, Frustum frustum, double x, double y, double z) {
        if (!entity.m_6000_(x, y, z)) return false;
        // Minecraft first lets entities with noCulling through and swaps a NaN or zero-size box
        // for one around the camera position; this stub always tests the inflated box.
        return frustum.m_113029_(entity.m_6921_().m_82400_(0.5D));
    }

    /** getRenderOffset(entity, partialTick) */
    public Vec3 m_7860_(T entity, float partialTick) { return Vec3.f_82478_; }

    /** render(entity, yaw, partialTick, pose, buffers, light): the base draws nothing more than a name would need */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) { }

    /** getTextureLocation(entity) */
    public abstract ResourceLocation m_5478_(T entity);

    /** getDispatcher() */
    public EntityRenderDispatcher m_114481_() { return f_114476_; }
}
