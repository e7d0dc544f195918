/*
 * Ends the doorman's part in a scene by removing the actor and records the given key in the
 * party's heard set. Only the first time a key is recorded does it call the journey state, emit
 * particles at the actor and play a departure sound to qualifying listeners. tickLobby hands each
 * lobby tick to Solitude.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Doorman;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/** Server-side parting of the doorman. */
public final class Departure {
    public static final String SINGLE_DOOR = "depart:single_door";

    /** Marks the key as heard, plays the effects the first time, and removes the actor; returns whether the key was new. */
    public static boolean depart(ServerLevel level, Party party, Doorman actor, String key,
            List<ServerPlayer> listeners) {
        // Returns false with no side effects for a null or already removed actor, so the key is
        // not recorded then.
        if (actor == null || actor.m_213877_()) return false;
        // The set's add returns false for a duplicate key, so a repeat call skips the effects but
        // still removes the actor.
        boolean first = party.heard.add(key);
        if (first) {
            Journey.get(level.m_7654_()).m_77762_();
            level.m_8767_(ParticleTypes.f_123759_, actor.m_20185_(), actor.m_20186_() + 1, actor.m_20189_(), 150, .5, 1, .5, .02);
            for (ServerPlayer player : listeners) {
                // The sound goes only to party members in this same level who are not previewing.
                if (party.members.contains(player.m_20148_()) && player.m_9236_() == level
                        && !Sessions.isPreviewing(player.m_20148_())) {
                    player.m_6330_(com.evtenia.twodoors.Doors.sound("doorman.departure"), SoundSource.NEUTRAL, 1, 1);
                }
            }
        }
        actor.m_146870_();
        return first;
    }

    public static void tickLobby(Party party, Doorman actor, List<ServerPlayer> listeners) { Solitude.tick(party, actor, listeners); }

    private Departure() {}
}
