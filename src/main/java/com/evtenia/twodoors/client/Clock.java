/*
 * At the end of each client tick, once the loader is initialized, passes the session's elapsed
 * time through Stairway's day-time formula. It applies the result to every client world in the sky
 * city dimension. When no session is active or the session is on another stage, elapsed time 0 is
 * used.
 */
package com.evtenia.twodoors.client;

import com.evtenia.twodoors.engine.core.Loader;
import com.evtenia.twodoors.world.Stage;
import com.evtenia.twodoors.world.Stairway;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Sets the day time of sky-city client worlds from the active session's elapsed time. */
@Mod.EventBusSubscriber(modid = "twodoors", value = Dist.CLIENT)
public final class Clock {
	public static long timeFor(long elapsed) { return Stairway.dayTimeFor(elapsed); }

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !Loader.getIsInitialized()) return;
		long elapsed = State.active() && State.stage().equals(Stage.SKY_CITY.id)
				? State.elapsed() : 0;
		for (ClientLevel world : Loader.getClientWorlds())
			if (world.m_46472_().equals(Stage.SKY_CITY.dimension()))
				world.m_104746_(timeFor(elapsed));
	}

	private Clock() {}
}
