/*
 * Plays a ticking sound to party members in the party stage's dimension every 20 ticks during the
 * last 300 ticks before party.rewindExpires. Each tick stops the previous sound first, and finish
 * stops it and plays the end sound to every member.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;

import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/** Rewind countdown and end sounds. */
public final class Rewind {
    public static final int END_TICKS = 106;

    public static void tick(Party party, long gameTime) {
        long left = party.rewindExpires - gameTime;
        // A rewindExpires of 0 means no countdown. For example, expires 1000 at game time 760
        // leaves 240, which is a multiple of 20, so the sound plays. Because 300 itself is
        // excluded, the first tick is at 280.
        if (party.rewindExpires == 0L || left <= 0L || left >= 300L
                || left % 20L != 0L) return;
        stop(party);
        for (ServerPlayer player : Sessions.members(party)) {
            if (player.m_9236_().m_46472_().equals(Stage.byId(party.stage).dimension())) {
                player.m_6330_(Doors.sound("rewind.ticking"),
                        SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }
    }

    public static void finish(Party party) {
        stop(party);
        for (ServerPlayer player : Sessions.members(party)) {
            player.m_6330_(Doors.sound("rewind.end"), SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    public static void stop(Party party) {
        for (ServerPlayer player : Sessions.members(party)) {
            if (player.f_8906_ != null) player.f_8906_.m_9829_(new ClientboundStopSoundPacket(
                    Doors.id("rewind.ticking"), SoundSource.PLAYERS));
        }
    }

    private Rewind() {}
}
