/*
 * Plays two creature sounds at fixed ticks of the final-void outro to each party member. A
 * per-member flag in party.heard makes each cue handled once per member, and the journey data is
 * marked changed whenever a new flag is added.
 */
package com.evtenia.twodoors.world;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

/** Server-synchronised creature cues during the farewell. */
public final class Farewell {
	public static final int ARRIVAL = 1595;
	public static final int IMPACT = 1659;

	private Farewell(){}

	/**
	 * For example, "outro:audio:keeper.arrival/" followed by the member's UUID.
	 */
	public static String flag(String event, UUID participant) {
		return "outro:audio:" + event + "/" + participant;
	}

	public static void tick(Party party, List<ServerPlayer> players, long elapsed) {
		if (party == null || party.finished || party.outroStarted <= 0
				|| !party.stage.equals(Stage.FINAL_VOID.id)) return;
		boolean changed = cue(party, players, elapsed, ARRIVAL, "keeper.arrival");
		changed |= cue(party, players, elapsed, IMPACT, "keeper.impact");
		MinecraftServer server = Sessions.getServer();
		if (changed && server != null) Journey.get(server).m_77762_();
	}

	/**
	 * A flag is added as soon as elapsed reaches the cue, but the sound plays only when elapsed
	 * equals it exactly. A member first reached on a later tick is flagged without hearing it. The
	 * player must be found in the overworld, alive, not a spectator, not previewing and connected.
	 */
	private static boolean cue(Party party, List<ServerPlayer> players, long elapsed, int at, String event) {
		if (elapsed < at) return false;
		boolean changed = false;
		for (UUID id : party.members) {
			if (!party.heard.add(flag(event, id))) continue;
			changed = true;
			if (elapsed != at) continue;
			var player = players.stream().filter(candidate -> candidate.m_20148_().equals(id)
					&& candidate.m_9236_().m_46472_().equals(Level.f_46428_) && candidate.m_6084_()
					&& !candidate.m_5833_() && !Sessions.isPreviewing(id) && candidate.f_8906_ != null)
					.findFirst().orElse(null);
			if (player != null) player.m_6330_(com.evtenia.twodoors.Doors.sound(event), SoundSource.HOSTILE, 1, 1);
		}
		return changed;
	}
}
