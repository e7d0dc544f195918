/*
 * Defines a quad render type whose shader comes through a supplier, and registers that shader on
 * the mod event bus. The supplier reads the static field only at draw time. The type can therefore
 * be built when the class loads, while the shader is set later by the registration callback. Until
 * that callback runs, the field is null.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Render type for celestial silhouettes, drawn with their own registered shader. */
@Mod.EventBusSubscriber(modid = "twodoors", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
final class Celestial extends RenderType {
	private static ShaderInstance shader;

	/**
	 * Built through RenderType's factory with the silhouette shader, a white concrete texture
	 * without blur or mipmaps, and the remaining state shards; 4096 is the buffer size, crumbling
	 * is off and sorting is on.
	 */
	static final RenderType SURFACE = m_173215_("twodoors_celestial",
			DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 4096, false, true,
			RenderType.CompositeState.m_110628_()
					.m_173292_(new RenderStateShard.ShaderStateShard(() -> shader))
					.m_173290_(new RenderStateShard.TextureStateShard(
							new ResourceLocation("minecraft", "textures/block/white_concrete.png"),
							false, false))
					.m_110685_(f_110139_)
					.m_110661_(f_110110_).m_110671_(f_110153_).m_110677_(f_110155_)
					.m_110687_(f_110114_).m_110691_(false));

	@SubscribeEvent
	public static void shaders(RegisterShadersEvent event) throws IOException {
		// The shader is loaded by resource id with the same vertex format as the render type, and
		// the callback stores the loaded instance for the supplier.
		event.registerShader(new ShaderInstance(event.getResourceProvider(),
				com.evtenia.twodoors.Doors.id("celestial_silhouette"), DefaultVertexFormat.f_85812_),
				loaded -> shader = loaded);
	}
	/**
	 * Only forwards to the superclass constructor; the class is used through its static members.
	 */
	private Celestial(String name, VertexFormat format, VertexFormat.Mode mode, int size,
			boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
		super(name, format, mode, size, crumbling, sort, setup, clear);
	}
}
