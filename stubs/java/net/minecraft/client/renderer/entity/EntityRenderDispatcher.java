// Plain stand-in for Minecraft 1.20.1's EntityRenderDispatcher: the renderer of each entity type, and drawing one entity.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class EntityRenderDispatcher {
    /** renderers */
    public final Map<EntityType<?>, EntityRenderer<?>> f_114362_ = new HashMap<>();
    /** playerRenderers by skin model */
    public final Map<String, EntityRenderer<? extends Player>> f_114363_ = new HashMap<>();
    /** camera */
    public Camera f_114358_;

    /** getRenderer(entity): by skin model for players, else by type; null when the type has none */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> skin = f_114363_.get(player.m_108564_());
            return (EntityRenderer<? super T>) (skin != null ? skin : f_114363_.get("default"));
        }
        return (EntityRenderer<? super T>) f_114362_.get(entity.m_6095_());
    }

    /** shouldRender(entity, frustum, camX, camY, camZ) */
    public <E extends Entity> boolean m_114397_(E entity, Frustum frustum, double x, double y, double z) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        // A missing renderer gives false here; Minecraft's dispatcher has no null check.
        return renderer != null && renderer.m_5523_(entity, frustum, x, y, z);
    }

    /** getPackedLightCoords(entity, partialTick) */
    public <E extends Entity> int m_114394_(E entity, float partialTick) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        // Likewise 0 here, where Minecraft would throw.
        return renderer == null ? 0 : renderer.m_114505_(entity, partialTick);
    }

    /** render(entity, x, y, z, yaw, partialTick, pose, buffers, light): at camera-relative x, y, z plus the renderer's offset */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        Vec3 offset = renderer.m_7860_(entity, partialTick);
        pose.m_85836_();
        pose.m_85837_(x + offset.f_82479_, y + offset.f_82480_, z + offset.f_82481_);
        // Only the renderer's own drawing runs; Minecraft's dispatcher also draws the shadow, fire
        // and debug hitbox.
        renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }

    /** prepare(level, camera, crosshairPick) */
    public void m_114408_(net.minecraft.world.level.Level level, Camera camera, Entity crosshair) { this.f_114358_ = camera; }
}
