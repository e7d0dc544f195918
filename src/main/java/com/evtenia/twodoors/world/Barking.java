/*
 * Loops the clown chase sound for each online player while an eligible dog of their party is near
 * them in the blood village. A server tick handler gathers the dogs, calls update for each player,
 * then prunes entries for players who went offline. NEXT holds, per player, the game time when the
 * loop replays next, and an entry's presence also marks the sound as playing.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Actor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "twodoors")
public final class Barking {
    private static final Map<UUID, Long> NEXT = new HashMap<>();
    public static final String EVENT = "clown.chase";
    /**
     * The loop replays every 159 ticks.
     */
    public static final int LOOP_TICKS = 159;

    /**
     * Active requires the party on the blood-village stage, the player not waiting in the lobby,
     * and a live dog with at least 40 sky ticks, eligible for this player, within 128 blocks.
     */
    public static void update(ServerPlayer player, Party party, Collection<Actor> dogs, long now) {
        var active = party != null && party.stage.equals(Stage.BLOOD_VILLAGE.id)
                && !party.waitingInLobby.contains(player.m_20148_())
                && dogs.stream().anyMatch(dog -> party.id.equals(dog.getParty())
                && dog.m_6084_() && !dog.m_213877_() && dog.getSkyTicks() >= 40
                && Dog.eligible(dog, party, player) && dog.m_20280_(player) < 128D * 128D);
        if (!active) {
            stop(player);
            return;
        }
        // A missing entry defaults to Long.MIN_VALUE, so the sound starts at once and then repeats
        // at now + 159.
        if (now >= NEXT.getOrDefault(player.m_20148_(), Long.MIN_VALUE)) {
            player.m_6330_(Doors.sound("clown.chase"), SoundSource.HOSTILE, 1F, 1F);
            NEXT.put(player.m_20148_(), now + LOOP_TICKS);
        }
    }

    /**
     * The stop packet goes out only if the loop was playing, so an idle player is not sent one
     * every tick.
     */
    public static void stop(ServerPlayer player) {
        if (NEXT.remove(player.m_20148_()) != null && player.f_8906_ != null)
            player.f_8906_.m_9829_(new ClientboundStopSoundPacket(Doors.id("clown.chase"), SoundSource.HOSTILE));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        var server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        var level = server.m_129880_(Stage.BLOOD_VILLAGE.dimension());
        if (level == null) return;
        var dogs = new ArrayList<Actor>();
        for (var entity : level.m_8583_()) if (entity instanceof Actor dog && Dog.isDog(dog)) dogs.add(dog);
        var online = new HashSet<UUID>();
        for (var player : server.m_6846_().m_11314_()) {
            online.add(player.m_20148_());
            update(player, Sessions.party(player), dogs, server.m_129783_().m_46467_());
        }
        NEXT.keySet().retainAll(online);
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) { NEXT.clear(); }

    private Barking() {}
}
