// Plain stand-in for the engine's portal renderer: through a visible portal it draws the destination's entities that lie beyond it.
package com.evtenia.twodoors.engine.core.render;

import com.evtenia.twodoors.engine.core.Loader;
import com.evtenia.twodoors.engine.core.portal.Portal;
import com.evtenia.twodoors.engine.core.render.context_management.Rendering;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class Entity extends EntityRenderer<Portal> {
    /**
     * Returned by m_5478_ for every portal.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("twodoors", "textures/entity/portal.png");
    /** Entities farther than this from the destination point are not looked for (16 blocks, squared). */
    private static final double RANGE_SQR = 256.0;

    public Entity(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(Portal portal, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Each nested portal draw pushes a frame, so depth counts the portals being looked
        // through. With maxPortalLayer 5, a call at depth 5 or more draws nothing. Loader must be
        // initialised before its worlds are asked for.
        if (!portal.isVisible() || portal.getDestPos() == null || Rendering.depth() >= Rendering.maxPortalLayer || !Loader.getIsInitialized()) return;
        ClientLevel world = Loader.getWorld(portal.getDestDim());
        // The frame is pushed before drawing and popped in finally, so depth and
        // getRenderingPortal stay correct even if an entity renderer throws.
        Rendering.begin(portal, null);
        try {
            for (net.minecraft.world.entity.Entity seen : world.m_104735_()) {
                // A cheap cut in destination coordinates: only entities within 16 blocks of the
                // destination point are mapped back.
                if (seen == portal || seen.m_20182_().m_82557_(portal.getDestPos()) > RANGE_SQR) continue;
                Vec3 here = portal.inverseTransformPoint(seen.m_20182_());
                // Once mapped to this side, only entities behind the plane are kept, which means
                // those seen through the front.
                if (portal.getDistanceToPlane(here) >= 0) continue;
                // Renderer offsets are relative to the portal's own position, the same one
                // getOriginPos returns.
                Vec3 offset = here.m_82546_(portal.m_20182_());
                f_114476_.m_114384_(seen, offset.f_82479_, offset.f_82480_, offset.f_82481_, seen.m_146908_(), partialTick, pose, buffers, light);
            }
        } finally {
            Rendering.end();
        }
    }

    @Override
    public ResourceLocation m_5478_(Portal portal) { return TEXTURE; }
}
