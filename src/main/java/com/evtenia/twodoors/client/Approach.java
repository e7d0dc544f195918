/*
 * Freezes the local player's movement input for a short tick countdown, but only inside the final
 * void dimension. A caller arms the countdown, the input hook clears movement while it is
 * positive, the end of each client tick counts it down, and logout clears it.
 */
package com.evtenia.twodoors.client;

import com.evtenia.twodoors.world.Stage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Briefly cancels player movement input in the final void while keeping the camera interactive. */
@Mod.EventBusSubscriber(modid = "twodoors", value = Dist.CLIENT)
public final class Approach {
	/**
	 * Ticks of suppression left, always kept between 0 and 10.
	 */
	private static int remaining;

	/**
	 * The request is clamped, so accept(25) arms only 10 ticks and a negative value disarms.
	 */
	public static void accept(int ticks) { remaining = Math.max(0, Math.min(10, ticks)); }

	@SubscribeEvent
	public static void input(MovementInputUpdateEvent event) {
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (remaining <= 0 || player == null || event.getEntity() != player
				|| !player.m_9236_().m_46472_().equals(Stage.FINAL_VOID.dimension())) return;
		Input input = event.getInput();
		// Zeroing both impulse axes and all six flags stops both analog and key state from moving
		// the player this tick.
		input.f_108567_ = 0F;
		input.f_108566_ = 0F;
		input.f_108573_ = input.f_108572_ = input.f_108571_ = input.f_108570_ = input.f_108569_ = input.f_108568_ = false;
	}

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		if (event.phase == TickEvent.Phase.END && remaining > 0) remaining--;
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { remaining = 0; }

	private Approach() {}
}
