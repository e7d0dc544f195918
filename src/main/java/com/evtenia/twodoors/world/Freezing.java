/*
 * Loops a chase sound for each player hunted by a Freezing Cone actor in the chair maze. At the
 * end phase of each server tick, tick collects every cono_helado actor in the maze level and
 * passes them, with each online player's party, to update. update uses threatening to decide
 * whether a cone within 48 blocks is hunting that player and replays the sound every LOOP_TICKS.
 * PLAYING keeps, for each player, the party the cue belongs to and the game time of its next
 * replay. stop removes the entry and sends a stop packet, and entries for players no longer online
 * are dropped.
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
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Repeats the chase cue for party members pursued by a threatening Freezing Cone. */
@Mod.EventBusSubscriber(modid = "twodoors")
public final class Freezing {
    public static final String EVENT = "ice.chase";
    public static final int LOOP_TICKS = 67;
    /**
     * Ties a cue to the party it started for and to the game tick at which it must replay.
     */
    private record Playback(UUID party, long next) {}
    private static final Map<UUID, Playback> PLAYING = new HashMap<>();
    private Freezing() {}

    /** Whether the cone is currently hunting this party. */
    public static boolean threatening(Actor cone, Party party) {
        if (cone.m_213877_() || !cone.m_6084_() || cone.m_20145_()
                || !party.id.equals(cone.getParty()) || !cone.getSlot().equals("cono_helado")) return false;
        // The first cone hunts only during the party's first visit, and only once its stored age
        // exists and is at least 0.
        if (Rescue.firstCone(cone)) return Rescue.firstVisit(party)
                && cone.getPersistentData().m_128441_("twodoors_first_cone_age")
                && cone.getPersistentData().m_128451_("twodoors_first_cone_age") >= 0;
        // Other cones need the doorman uncaptured, the rescued appearance recorded, and either
        // behavior 3 or a stored release age.
        return !party.doormanCaptured && party.appearances.contains("chair_maze.rescued")
                && (cone.getBehavior() == 3 || cone.getPersistentData().m_128441_("twodoors_cone_release_age"));
    }

    public static void update(ServerPlayer player, Party party, Collection<Actor> cones, long now) {
        UUID id = player.m_20148_();
        Playback playing = PLAYING.get(id);
        // A player counts as present only as a non-lobby member on the maze stage, in the maze
        // dimension, not previewing and passing the three state checks; anything else stops the
        // cue.
        boolean present = party != null && party.members.contains(id) && !party.waitingInLobby.contains(id)
                && party.stage.equals(Stage.CHAIR_MAZE.id)
                && player.m_9236_().m_46472_().equals(Stage.CHAIR_MAZE.dimension())
                && player.m_6084_() && !player.m_7500_() && !player.m_5833_()
                && !Sessions.isPreviewing(id);
        // True only when the running cue belongs to this same party.
        boolean continuing = present && playing != null && playing.party.equals(party.id);
        // A running cue needs no fresh line of sight; a new one needs a cone within 48 blocks that sees the player.
        boolean pursued = present && cones.stream().anyMatch(cone -> cone.m_9236_() == player.m_9236_()
                && threatening(cone, party) && cone.m_20280_(player) < 48 * 48
                && (continuing || cone.m_142582_(player)));
        if (!pursued) { stop(player); return; }
        // A cue starts or replays when none is running, when it belongs to another party, or when
        // its time is due: started at 1000, it replays at 1067, 1134 and so on.
        if (playing == null || !playing.party.equals(party.id) || now >= playing.next) {
            // A cue from another party is stopped first, so the old sound does not overlap the new
            // one.
            if (playing != null && !playing.party.equals(party.id)) stop(player);
            // Replayed every LOOP_TICKS while the pursuit lasts.
            player.m_6330_(Doors.sound(EVENT), SoundSource.HOSTILE, 1, 1);
            PLAYING.put(id, new Playback(party.id, now + LOOP_TICKS));
        }
    }

    public static void stop(ServerPlayer player) {
        // Sends the stop packet only when a cue was recorded and the connection field is set.
        if (PLAYING.remove(player.m_20148_()) != null && player.f_8906_ != null)
            player.f_8906_.m_9829_(new ClientboundStopSoundPacket(Doors.id(EVENT), SoundSource.HOSTILE));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        ServerLevel level = server.m_129880_(Stage.CHAIR_MAZE.dimension());
        if (level == null) return;
        ArrayList<Actor> cones = new ArrayList<>();
        for (Entity entity : level.m_8583_()) if (entity instanceof Actor cone
                && cone.getSlot().equals("cono_helado")) cones.add(cone);
        var online = new HashSet<UUID>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            online.add(player.m_20148_());
            update(player, Sessions.party(player), cones, server.m_129783_().m_46467_());
        }
        // Entries for players who went offline are dropped without a stop packet.
        PLAYING.keySet().retainAll(online);
    }

    @SubscribeEvent
    public static void shutdown(ServerStoppedEvent event) {
        // The map is static, so clearing it keeps cues from carrying into a later server run in
        // the same process.
        PLAYING.clear();
    }
}
