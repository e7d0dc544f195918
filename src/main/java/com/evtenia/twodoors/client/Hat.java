/*
 * Draws a hat on players wearing the mod's hat item in the head slot, as an extra layer on the
 * player model. The constructor builds three groups of cubes once into model parts: a stacked
 * white body with a square rim on top, a band, and a thin plate inside the rim. Each frame the
 * layer follows the model's head transform and draws each part with its own texture.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evtenia.twodoors.Doors;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public final class Hat extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation WHITE = new ResourceLocation("twodoors", "textures/entity/doorman_hat.png");
    private static final ResourceLocation RED = new ResourceLocation("twodoors", "textures/entity/doorman_hat_band.png");
    private static final ResourceLocation INSIDE = new ResourceLocation("twodoors", "textures/entity/doorman_hat_inside.png");
    private final ModelPart white;
    private final ModelPart band;
    private final ModelPart inside;

    public Hat(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
        MeshDefinition mesh = new MeshDefinition(); PartDefinition root = mesh.m_171576_();
        // Model y grows downward, so the 11-wide slab at y -9 sits just above the head and the
        // 1-high bars at y -20.5 form a square rim on top.
        root.m_171599_("white", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171481_(-5.5F, -9.0F, -5.5F, 11.0F, 1.0F, 11.0F)
                .m_171481_(-3.75F, -12.0F, -3.75F, 7.5F, 3.0F, 7.5F)
                .m_171481_(-4.0F, -19.5F, -4.0F, 8.0F, 6.0F, 8.0F)
                .m_171481_(-4.4F, -20.5F, -4.4F, 8.8F, 1.0F, 1.0F)
                .m_171481_(-4.4F, -20.5F, 3.4F, 8.8F, 1.0F, 1.0F)
                .m_171481_(-4.4F, -20.5F, -3.4F, 1.0F, 1.0F, 6.8F)
                .m_171481_(3.4F, -20.5F, -3.4F, 1.0F, 1.0F, 6.8F), PartPose.f_171404_);
        // The 1.5-high band fills the gap between the 6-high block ending at y -13.5 and the
        // 3-high block starting at y -12.
        root.m_171599_("band", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-3.9F, -13.5F, -3.9F, 7.8F, 1.5F, 7.8F), PartPose.f_171404_);
        // This 0.1-thick plate straddles the top face at y -19.5 and spans -3.4 to 3.4, exactly
        // the opening inside the rim bars.
        root.m_171599_("inside", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-3.4F, -19.55F, -3.4F, 6.8F, 0.1F, 6.8F), PartPose.f_171404_);
        // Every part maps from uv 0,0 on a 16 by 16 texture.
        ModelPart baked = LayerDefinition.m_171565_(mesh, 16, 16).m_171564_();
        white = baked.m_171324_("white"); band = baked.m_171324_("band"); inside = baked.m_171324_("inside");
    }

    @Override
    public void m_6494_(PoseStack stack, MultiBufferSource buffers, int light, AbstractClientPlayer player, float limb, float amount, float partial, float age, float yaw, float pitch) {
        // Nothing is drawn unless the head slot holds the hat item, nor for an invisible player.
        if (!player.m_6844_(EquipmentSlot.HEAD).m_150930_(Doors.HAT.get()) || player.m_20145_()) { return; }
        // Pushing before applying the head transform makes the hat follow head rotation; the pop
        // at the end restores the stack for later layers.
        stack.m_85836_(); m_117386_().f_102808_.m_104299_(stack);
        // Each part gets a buffer for its own texture, with no overlay tint.
        white.m_104301_(stack, buffers.m_6299_(RenderType.m_110458_(WHITE)), light, OverlayTexture.f_118083_);
        band.m_104301_(stack, buffers.m_6299_(RenderType.m_110458_(RED)), light, OverlayTexture.f_118083_);
        inside.m_104301_(stack, buffers.m_6299_(RenderType.m_110458_(INSIDE)), light, OverlayTexture.f_118083_);
        stack.m_85849_();
    }
}
