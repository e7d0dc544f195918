/*
 * Draws a lime unit sphere at the current pose for an actor. When the twodoors.motionQa system
 * property is set, it also records where each draw happened, keyed by entity id. The sphere has 10
 * latitude bands by 16 segments, 160 quads, and each vertex is fully lit with its normal equal to
 * its position.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.evtenia.twodoors.entity.Actor;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Unit UV sphere drawn with a lime tint and full brightness. */
final class Ball {
	/**
	 * This is read once at class load, so the property must be set before startup.
	 */
	private static final boolean MEASURE = Boolean.getBoolean("twodoors.motionQa");

	record DrawnBall(Vec3 center, float radius) {}

	// Keeps only the most recent eight entries.
	private static final Map<Integer, DrawnBall> drawn =
			new LinkedHashMap<>() {
				@Override
				protected boolean removeEldestEntry(Map.Entry<Integer, DrawnBall> entry) {
					return size() > 8;
				}
			};

	/** Returns the last recorded draw for an entity id; recorded only when measuring is enabled. */
	static DrawnBall lastDraw(int entityId) { return drawn.get(entityId); }

	static void render(PoseStack pose, MultiBufferSource buffers, Actor entity) {
		if (MEASURE) {
			// Transforming the origin by the pose matrix gives the sphere center in pose space.
			// The stored radius is the actor's visual scale.
			Vector3f center = pose.m_85850_().m_252922_().transformPosition(new Vector3f());
			drawn.put(entity.m_19879_(), new DrawnBall(new Vec3(center.x, center.y, center.z), entity.getVisualScale()));
		}
		VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(new ResourceLocation("minecraft", "textures/block/white_concrete.png")));
		for (int y = 0; y < 10; y++) for (int x = 0; x < 16; x++) {
			vertex(out, pose, y, x); vertex(out, pose, y + 1, x); vertex(out, pose, y + 1, x + 1); vertex(out, pose, y, x + 1);
		}
	}

	private static void vertex(VertexConsumer out, PoseStack pose, int y, int x) {
		// The polar angle a spans 0 to π over the bands, and the azimuth b makes a full turn over
		// the segments. At y 5, a is π/2, so py is 0 on the equator.
		double a = y * Math.PI / 10D, b = x * Math.PI * 2D / 16D;
		float px = (float) (Math.sin(a) * Math.cos(b)), py = (float) Math.cos(a), pz = (float) (Math.sin(a) * Math.sin(b));
		// The UV is fixed at the texture middle, so the white texture is tinted by vertex color
		// alone. The light value 15<<20|15<<4 packs maximum sky and block light.
		out.m_252986_(pose.m_85850_().m_252922_(), px, py, pz).m_85950_(0.78F, 1F, 0.08F, 1F).m_7421_(0.5F, 0.5F)
				.m_86008_(OverlayTexture.f_118083_).m_85969_(15 << 20 | 15 << 4).m_252939_(pose.m_85850_().m_252943_(), px, py, pz).m_5752_();
	}

	private Ball() {}
}
