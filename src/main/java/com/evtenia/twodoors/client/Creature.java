/*
 * Renders two crossbow items on actors whose slot is criatura_aldea; for any other actor it draws
 * nothing and returns false.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evtenia.twodoors.entity.Actor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Draws two swaying crossbows on the village creature. */
final class Creature {
	private static final ItemStack CROSSBOW = new ItemStack(Items.f_42717_);

	static boolean render(Actor actor, float partialTick, PoseStack pose,
			MultiBufferSource buffers, int light) {
		if (!actor.getSlot().equals("criatura_aldea")) return false;
		// Sway is sin((tickCount + partialTick) * 0.09) * 3 degrees, ranging from -3 to 3 about
		// every 70 ticks (2π / 0.09).
		float sway = (float) Math.sin((actor.f_19797_ + partialTick) * .09F) * 3;
		bow(actor, pose, buffers, light, .05, 1.05, 0, 1.05F, sway);
		// The second, smaller bow is tilted by a further -24 degrees and swings opposite the
		// first.
		bow(actor, pose, buffers, light, -.49, .48, -.08, .64F, -24 - sway);
		return true;
	}
	private static void bow(Actor actor, PoseStack pose,
			MultiBufferSource buffers, int light, double x, double y, double z,
			float scale, float angle) {
		// Each bow gets its own pushed pose, translated, rotated by angle degrees about a fixed
		// axis and scaled uniformly, so neither transform leaks to the other bow or to the caller.
		pose.m_85836_();
		pose.m_85837_(x, y, z);
		pose.m_252781_(Axis.f_252403_.m_252977_(angle));
		pose.m_85841_(scale, scale, scale);
		// The actor's entity id is passed as the seed for the item render.
		Minecraft.m_91087_().m_91291_().m_269128_(CROSSBOW,
				ItemDisplayContext.NONE, light, OverlayTexture.f_118083_, pose, buffers,
				actor.m_9236_(), actor.m_19879_());
		pose.m_85849_();
	}
	private Creature() {}
}
