package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.evtenia.twodoors.Doors;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Render layers for the final monitor's surfaces, drawn with the
 * final_monitor shader once it is registered.
 */
@Mod.EventBusSubscriber(modid = "twodoors", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
final class Screen extends RenderType {
    /** The shader; null until client registration. */
    private static ShaderInstance shader;
    /** One render layer per distinct texture. */
    private static final Map<ResourceLocation, RenderType> SURFACES = new HashMap<>();

    /** Whether the monitor shader is registered. */
    static boolean available() {
        return shader != null;
    }

    /** Surface layer for one texture; a vanilla layer until the shader loads. */
    static RenderType surface(ResourceLocation texture) {
        // Not cached before the shader loads, so later calls switch to the monitor layer once it
        // exists.
        if (shader == null) {
            return RenderType.m_234338_(texture);
        }
        // One layer per texture, created on first use and kept. The supplier reads the shader
        // field at draw time, so cached layers follow a reloaded shader.
        return SURFACES.computeIfAbsent(texture, key -> m_173215_("twodoors_final_monitor",
                DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 4096, false, true,
                CompositeState.m_110628_().m_173292_(new RenderStateShard.ShaderStateShard(() -> shader))
                        .m_173290_(new RenderStateShard.TextureStateShard(key, false, false))
                        .m_110685_(f_110139_).m_110661_(f_110110_).m_110671_(f_110153_)
                        .m_110677_(f_110155_).m_110687_(f_110114_).m_110691_(true)));
    }

    /** Registers the monitor shader. */
    @SubscribeEvent
    public static void shaders(RegisterShadersEvent event) throws IOException {
        // Each registration replaces the field, and existing layers pick up the new shader.
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                Doors.id("final_monitor"), DefaultVertexFormat.f_85812_),
                loaded -> shader = loaded);
    }

    /**
     * Never instantiated; extending RenderType gives unqualified access to its state shards and
     * layer factory.
     */
    private Screen(String name, VertexFormat format, VertexFormat.Mode mode, int size,
            boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
        super(name, format, mode, size, crumbling, sort, setup, clear);
    }
}
