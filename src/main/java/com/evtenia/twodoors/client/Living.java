/*
 * Chooses the render type for block-atlas geometry: a living_giant shader pipeline once that
 * shader has loaded, and the atlas's ordinary render type otherwise. The shader sits in a static
 * field set by the client shader registration event, and SURFACE reaches it through a supplier, so
 * SURFACE can exist before loading finishes. surface() decides again on each call, since the
 * camera also matters.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twodoors", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
final class Living extends RenderType {
    /**
     * Null until shaders runs; every reader checks it or reads it through the supplier.
     */
    private static ShaderInstance shader;
    private static final RenderType SURFACE = m_173215_("twodoors_living_giant", DefaultVertexFormat.f_85812_,
            VertexFormat.Mode.QUADS, 4096, false, false, RenderType.CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(() -> shader)).m_173290_(new RenderStateShard.TextureStateShard(TextureAtlas.f_118259_, false, false))
                    .m_110685_(f_110134_).m_110661_(f_110110_).m_110671_(f_110152_).m_110677_(f_110154_).m_110691_(true));

    static boolean available() { return shader != null; }
    // Falls back to the plain block atlas when the view is under fluid or the viewer is blinded or darkened.
    static RenderType surface() {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        // Fog alone decides for a camera entity that is not living.
        boolean obscured = camera.m_167685_() != FogType.NONE || camera.m_90592_() instanceof LivingEntity player && (player.m_21023_(MobEffects.f_19610_) || player.m_21023_(MobEffects.f_216964_));
        return shader != null && !obscured ? SURFACE : RenderType.m_110458_(TextureAtlas.f_118259_);
    }
    @SubscribeEvent
    public static void shaders(RegisterShadersEvent event) throws IOException { event.registerShader(new ShaderInstance(event.getResourceProvider(), com.evtenia.twodoors.Doors.id("living_giant"), DefaultVertexFormat.f_85812_), loaded -> shader = loaded); }
    /**
     * Private and never called; the subclass exists only to reach RenderType's protected factory
     * and state constants.
     */
    private Living(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling, boolean sort, Runnable setup, Runnable clear) { super(name, format, mode, size, crumbling, sort, setup, clear); }
}
