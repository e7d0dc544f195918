/*
 * Chooses the render type for one entity texture: a custom shader pipeline once that shader has
 * loaded, and the texture's ordinary render type otherwise. The shader lives in a static field
 * that the client shader registration event fills in. SURFACE reads that field through a supplier
 * at setup, so it can be built before loading finishes. surface() decides again on every call,
 * because the choice also depends on the camera at that moment.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twodoors", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
final class Keeper extends RenderType {
    private static final ResourceLocation TEXTURE = com.evtenia.twodoors.Doors.id("textures/entity/white_man_fixed_0.png");
    /**
     * Null until the shaders callback runs; available(), surface() and the supplier inside SURFACE
     * all read it.
     */
    private static ShaderInstance shader;
    private static final RenderType SURFACE = m_173215_("twodoors_final_keeper", DefaultVertexFormat.f_85812_,
            VertexFormat.Mode.QUADS, 4096, false, true, RenderType.CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(() -> shader)).m_173290_(new RenderStateShard.TextureStateShard(TEXTURE, false, false))
                    .m_110685_(f_110139_).m_110661_(f_110110_).m_110671_(f_110153_)
                    .m_110677_(f_110155_).m_110687_(f_110114_).m_110691_(true));

    static boolean available() { return shader != null; }
    // Falls back to the plain texture when the view is under fluid or the viewer is blinded or darkened.
    static RenderType surface() {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        // Any fog type other than NONE is enough on its own; the effect check runs only when the
        // camera entity is living.
        boolean obscured = camera.m_167685_() != FogType.NONE || camera.m_90592_() instanceof LivingEntity player && (player.m_21023_(MobEffects.f_19610_) || player.m_21023_(MobEffects.f_216964_));
        return shader != null && !obscured ? SURFACE : RenderType.m_110473_(TEXTURE);
    }
    @SubscribeEvent
    public static void shaders(RegisterShadersEvent event) throws IOException { event.registerShader(new ShaderInstance(event.getResourceProvider(), com.evtenia.twodoors.Doors.id("final_keeper"), DefaultVertexFormat.f_85812_), loaded -> shader = loaded); }
    /**
     * Private and never called. It exists because a RenderType subclass needs a constructor, and
     * subclassing is what lets SURFACE reach the protected factory and state constants.
     */
    private Keeper(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling, boolean sort, Runnable setup, Runnable clear) { super(name, format, mode, size, crumbling, sort, setup, clear); }
}
