/*
 * Plays looping per-player sounds on three independent channels: the stage theme, a chase track
 * while a pursuing actor is near, and a breathing track for the corridor head. At the end of each
 * server tick, `tick` finds the stages that eligible players are in and collects `Actor` entities
 * only from stages that can need them. It then calls `update` for every online player, which
 * routes each channel through `loop`. Each channel keeps a map from player UUID to the party, the
 * track and the time of the next replay. Entries are removed when the track changes, when the
 * player goes offline or when the server stops.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Actor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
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

@Mod.EventBusSubscriber(modid = "twodoors")
public final class Landscape {
    /**
     * `ticks` is the replay interval: a track started at now = 1000 with ticks = 2181 is played
     * again once now reaches 3181.
     */
    public record Track(String event, int ticks, SoundSource source, float volume) {}

    public static final String MUSIC = "scene.sky";
    public static final String CHASE = "monster.chase";
    public static final int MUSIC_TICKS = 2181;
    public static final int CHASE_TICKS = 5 * 20;
    /**
     * `next` is the time at or after which `loop` plays the track again, and `party` ties the
     * entry to the party it was started for.
     */
    private record Playback(UUID party, Track track, long next) {}
    private static final Map<UUID, Playback> MUSIC_PLAYING = new HashMap<>();
    private static final Map<UUID, Playback> CHASE_PLAYING = new HashMap<>();
    private static final Map<UUID, Playback> DETAIL_PLAYING = new HashMap<>();

    /**
     * Stages missing from this map have no theme, so `theme(stage)` returns null and `loop` stops
     * any music still playing for them.
     */
    private static final Map<Stage, Track> THEMES = Map.of(
        Stage.SKY_CITY, theme(MUSIC, MUSIC_TICKS),
        Stage.CARNIVAL, theme("scene.carnival", 721),
        Stage.BLOOD_VILLAGE, theme("scene.neighbourhood", 232),
        Stage.FINAL_VOID, theme("scene.doorkeeper", 116),
        Stage.LIVING_TERRAIN, theme("scene.terrain", 1300),
        Stage.PINK_CAVE, theme("scene.cave", 7991)
    );

    private static Track theme(String event, int ticks) {
        return new Track(event, ticks, SoundSource.AMBIENT, 0.8F);
    }
    public static boolean hasTheme(Stage stage) { return THEMES.containsKey(stage); }
    public static boolean isTheme(String event) {
        return THEMES.values().stream().anyMatch(track -> track.event.equals(event));
    }
    public static Track theme(Stage stage) { return THEMES.get(stage); }

    /**
     * Every condition must hold, including that the player is in the dimension of the party's
     * current stage, so players waiting in the lobby or previewing get no stage sounds.
     */
    public static boolean eligible(ServerPlayer player, Party party) {
        return party != null
                && !party.finished
                && party.members.contains(player.m_20148_())
                && !party.waitingInLobby.contains(player.m_20148_())
                && player.m_6084_()
                && !player.m_5833_()
                && !Sessions.isPreviewing(player.m_20148_())
                && player.m_9236_().m_46472_().equals(Stage.byId(party.stage).dimension());
    }

    /**
     * Rejects actors from other parties and those failing the three actor checks, then applies the
     * pursuit rule of the party's current stage; stages without a rule never count as pursuit.
     */
    public static boolean pursuing(Actor actor, Party party) {
        if (party == null || !party.id.equals(actor.getParty()) || !actor.m_6084_()
                || actor.m_213877_() || actor.m_20145_()) return false;
        return switch (Stage.byId(party.stage)) {
            case SKY_CITY -> Stairway.pursuing(actor);
            case LIVING_FOREST -> Forest.pursuitActive(actor, party);
            case CARNIVAL -> Carnival.isActor(actor) && actor.getSkyTicks() >= 430;
            case BACKROOM_VILLAGE -> Monster.isActor(actor) && Monster.phase(actor) == 5;
            case SCAN_WORLD -> Scanner.pursuing(actor);
            default -> false;
        };
    }

    /**
     * Builds a new record on each call, which is fine because record equality compares components,
     * so `loop` does not restart an unchanged chase track; null means the stage has no chase.
     */
    public static Track chase(Stage stage) {
        return switch (stage) {
            case SKY_CITY, LIVING_FOREST -> new Track(CHASE, CHASE_TICKS, SoundSource.HOSTILE, 1F);
            case CARNIVAL -> new Track("carnival.chase", 156, SoundSource.HOSTILE, 1F);
            case BACKROOM_VILLAGE -> new Track("village.chase", 39, SoundSource.HOSTILE, 1F);
            case SCAN_WORLD -> new Track("scanner.chase", 400, SoundSource.HOSTILE, 1F);
            default -> null;
        };
    }

    public static void update(ServerPlayer player, Party party, Collection<Actor> actors, long now) {
        boolean present = eligible(player, party);
        // A null party falls back to HUB, but `present` is then false, so every channel receives a
        // null track and stops.
        Stage stage = party == null ? Stage.HUB : Stage.byId(party.stage);
        loop(player, party, MUSIC_PLAYING,
                present ? theme(stage) : null, now);
        // Only actors in the player's level that pass the `m_20280_` check against 96 * 96 and the
        // stage rule can start the chase channel.
        boolean pursuit = present && actors.stream().anyMatch(actor ->
                actor.m_9236_() == player.m_9236_() && actor.m_20280_(player) < 96 * 96
                        && pursuing(actor, party));
        loop(player, party, CHASE_PLAYING, pursuit ? chase(stage) : null, now);
        // The breathing plays only in CORRIDOR until the party has heard
        // "first_corridor_cat_revealed", and only while a live head of that party exists.
        boolean head = present && stage == Stage.CORRIDOR
                && !party.heard.contains("first_corridor_cat_revealed")
                && actors.stream().anyMatch(actor -> Corridor.isHead(actor)
                && party.id.equals(actor.getParty()) && actor.m_6084_()
                && !actor.m_213877_() && !actor.m_20145_());
        loop(player, party, DETAIL_PLAYING, head
                ? new Track("head.breathing", 442, SoundSource.HOSTILE, 0.8F)
                : null, now);
    }

    /**
     * A running entry is stopped and dropped when the wanted track is null, differs from the
     * running one, or belongs to another party. Then a non-null track plays at once if nothing was
     * running, or again once `now` reaches `next`.
     */
    private static void loop(ServerPlayer player, Party party,
                             Map<UUID, Playback> playing,
                             Track track, long now) {
        Playback current = playing.get(player.m_20148_());
        if (current != null && (track == null || party == null
                || !current.party.equals(party.id) || !current.track.equals(track))) {
            stop(player, playing);
            current = null;
        }
        if (track != null && (current == null || now >= current.next)) {
            player.m_6330_(Doors.sound(track.event), track.source, track.volume, 1F);
            playing.put(player.m_20148_(), new Playback(party.id, track, now + track.ticks));
        }
    }

    /**
     * Removes the entry first so a later `loop` starts fresh; the stop packet goes out only if the
     * player's `f_8906_` is set.
     */
    private static void stop(ServerPlayer player, Map<UUID, Playback> playing) {
        Playback current = playing.remove(player.m_20148_());
        if (current != null && player.f_8906_ != null)
            player.f_8906_.m_9829_(new ClientboundStopSoundPacket(
                    Doors.id(current.track.event), current.track.source));
    }

    public static void stop(ServerPlayer player) {
        stop(player, MUSIC_PLAYING);
        stop(player, CHASE_PLAYING);
        stop(player, DETAIL_PLAYING);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, only in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        EnumSet<Stage> stages = EnumSet.noneOf(Stage.class);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            Party party = Sessions.party(player);
            if (eligible(player, party)) stages.add(Stage.byId(party.stage));
        }
        ArrayList<Actor> actors = new ArrayList<>();
        for (Stage stage : stages) {
            // Only stages with a chase track, plus CORRIDOR for the head check, need actors, so
            // the other levels are not scanned.
            if (chase(stage) == null && stage != Stage.CORRIDOR) continue;
            ServerLevel level = server.m_129880_(stage.dimension());
            if (level == null) continue;
            for (Entity entity : level.m_8583_()) if (entity instanceof Actor actor) actors.add(actor);
        }
        HashSet<UUID> online = new HashSet<>();
        // One time value is shared by all players in this tick.
        long now = server.m_129783_().m_46467_();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            online.add(player.m_20148_());
            update(player, Sessions.party(player), actors, now);
        }
        // Drops entries of players who went offline so their maps do not grow and a returning
        // player starts each sound again.
        MUSIC_PLAYING.keySet().retainAll(online);
        CHASE_PLAYING.keySet().retainAll(online);
        DETAIL_PLAYING.keySet().retainAll(online);
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        MUSIC_PLAYING.clear();
        CHASE_PLAYING.clear();
        DETAIL_PLAYING.clear();
    }

    private Landscape() {}
}
