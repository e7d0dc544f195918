/*
 * Runs a per-tick state machine for the actor in the "stop_clown" slot and keeps all of its state
 * in that actor's persistent NBT tags. While idle, the clown waits with m_6842_ set until a
 * participating player passes the approach check. It then plays a baked entry path, loaded from a
 * JSON resource and offset to the party cell, and cycles WAIT, STOP and CHASE. beginStop records
 * where each player stands, a player who moves after the grace period starts a chase, and each
 * chase ends in a new STOP. A weak map remembers who heard the clown last tick, so players who
 * leave are silenced and late joiners are caught up.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.evtenia.twodoors.entity.Actor;
import com.evtenia.twodoors.network.Hud;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** STOP clown cycle: entry, signal, freeze check and chase. */
public final class Stop {
    /**
     * Phase codes stored in the clown's "StopPhase" tag.
     */
    public static final int WAIT = 0, STOP = 1, CHASE = 2;
    /**
     * Durations in ticks, each compared with age, which is now minus StopSince.
     */
    public static final int GRACE_TICKS = 40, STOP_TICKS = 120, REVEAL_TICKS = 20, FAILURE_TICKS = 140;
    /**
     * Passed to navigation when the clown re-paths to its target, every 5 ticks during a chase.
     */
    public static final double CHASE_SPEED = 2.0;
    // Ticks between restarts of the chase sound.
    private static final int CHASE_SOUND_TICKS = 159;
    /**
     * For each clown, the UUIDs of players who were participating on its previous tick; the weak
     * keys let an entry go once its clown is no longer referenced.
     */
    private static final Map<Actor, Set<UUID>> LISTENERS = new WeakHashMap<>();
    /**
     * Loaded once when the class initializes; a missing or malformed resource fails class
     * initialization instead of leaving an empty path.
     */
    private static final Vec3[] ENTRY = loadEntry();

    private static Vec3[] loadEntry() {
        // requireNonNull turns a missing resource into an exception, which the catch below
        // rethrows wrapped.
        try (InputStream in = Stop.class.getResourceAsStream("/data/twodoors/scenes/stop_clown_entry.json")) {
            JsonArray data = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in),
                    StandardCharsets.UTF_8)).getAsJsonArray();
            Vec3[] result = new Vec3[data.size()];
            for (int i = 0; i < result.length; i++) {
                JsonArray row = data.get(i).getAsJsonArray();
                // Each row holds x, y and z relative to the party cell; any values past the third
                // are ignored.
                result[i] = new Vec3(row.get(0).getAsDouble(), row.get(1).getAsDouble(), row.get(2).getAsDouble());
            }
            return result;
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static Vec3 entryPosition(Party p, int tick) {
        // The tick is clamped to 0..ENTRY.length-1, so negative ticks give the first frame and
        // late ticks hold the last one; the frame is then offset by the cell's X and Z. With 30
        // frames, tick 45 yields frame 29.
        return ENTRY[Math.max(0, Math.min(ENTRY.length - 1, tick))].m_82520_(p.cellX(), 0.0, p.cellZ());
    }

    /**
     * Any m_82557_ result between the points at or below 0.0225 counts as standing still.
     */
    public static boolean moved(Vec3 start, Vec3 now) { return start.m_82557_(now) > 0.0225; }

    /** Returns false for actors other than the STOP clown. */
    public static boolean tick(Actor clown) {
        // Returning false lets callers offer every actor here and handle the others themselves.
        if (!clown.getSlot().equals("stop_clown")) return false;
        Party party = Journey.get(clown.m_20194_()).parties.get(clown.getParty());
        // A clown whose party is gone is still claimed as handled but does nothing.
        if (party == null) return true;
        return tick(clown, party, Sessions.members(party));
    }

    public static boolean tick(Actor clown, Party party, List<ServerPlayer> members) {
        CompoundTag state = clown.getPersistentData();
        // Participants are party members who are not waiting in the lobby or previewing, are in
        // the clown's level and pass the remaining player checks.
        List<ServerPlayer> players = members.stream().filter(p -> party.members.contains(p.m_20148_())
                && !party.waitingInLobby.contains(p.m_20148_()) && p.m_6084_()
                && p.m_9236_() == clown.m_9236_() && !p.m_5833_() && !p.m_7500_()
                && !Sessions.isPreviewing(p.m_20148_())).toList();
        // Compares with last tick: joined holds the newcomers, members who dropped out get their
        // clown audio cut, then the set is replaced with this tick's participants.
        Set<UUID> previous = LISTENERS.computeIfAbsent(clown, k -> new HashSet<>());
        List<ServerPlayer> joined = players.stream().filter(p -> !previous.contains(p.m_20148_())).toList();
        for (ServerPlayer member : members) if (previous.contains(member.m_20148_()) && !players.contains(member)) stopAudio(member);
        previous.clear();
        players.forEach(p -> previous.add(p.m_20148_()));
        // No participating players: halt and silence the clown.
        if (players.isEmpty()) {
            clown.m_21573_().m_26573_();
            clown.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            clown.setStopSignal(false);
            // The flag sends the party-wide stop packets only once, not on every empty tick; phase
            // tags are kept so the cycle resumes when players return.
            if (state.m_128471_("StopAudioPlaying")) {
                stopAudio(party);
                state.m_128379_("StopAudioPlaying", false);
            }
            return true;
        }
        long now = clown.m_9236_().m_46467_();
        if (!state.m_128441_("StopStarted")) {
            // The first participant with m_20280_ at or below 49.0 that also passes m_142582_
            // triggers the reveal.
            Optional<ServerPlayer> approach = players.stream().filter(p -> p.m_20280_(clown) <= 49.0
                    && p.m_142582_(clown)).findFirst();
            clown.m_21573_().m_26573_();
            if (approach.isEmpty()) {
                clown.m_6842_(true);
                return true;
            }
            clown.m_6842_(false);
            // The reveal starts WAIT with StopSince and StopRevealed both set to now, which also
            // starts the entry path.
            state.m_128379_("StopStarted", true);
            state.m_128405_("StopPhase", WAIT);
            state.m_128356_("StopSince", now);
            state.m_128356_("StopRevealed", now);
        }
        int phase = state.m_128451_("StopPhase");
        long age = now - state.m_128454_("StopSince");
        clown.setStopSignal(phase == STOP);
        // The cast is safe because age is capped at 10000; beginStop resets this to 0.
        clown.setSkyTicks((int) java.lang.Math.min(10_000, age));
        // Play the baked entry path one frame per tick, opening closed doors along it.
        if (state.m_128441_("StopRevealed") && now - state.m_128454_("StopRevealed") < ENTRY.length
                && clown.m_9236_().m_46472_().equals(Stage.STOP_HOUSE.dimension())) {
            // The frame index is the tick count since the reveal, so revealing at tick 1000 with
            // 30 frames plays frames 0 to 29 through tick 1029, only in the STOP_HOUSE dimension.
            Vec3 position = entryPosition(party, (int) (now - state.m_128454_("StopRevealed")));
            // Scans blocks within 0.4 horizontally and one block up around the frame; doors of the
            // checked type whose f_52727_ is false are switched with m_153165_.
            for (BlockPos at : BlockPos.m_121940_(BlockPos.m_274446_(position.m_82520_(-0.4, 0.0, -0.4)),
                    BlockPos.m_274446_(position.m_82520_(0.4, 1.0, 0.4)))) {
                BlockState door = clown.m_9236_().m_8055_(at);
                if (door.m_60713_(net.minecraft.world.level.block.Blocks.f_50485_)
                        && !door.m_61143_(DoorBlock.f_52727_)) {
                    ((DoorBlock) door.m_60734_())
                            .m_153165_(clown, clown.m_9236_(), door, at, true);
                }
            }
            // Pins the clown to the frame, zeroes its motion and forces every rotation field to
            // 180, so the path and not the AI places it.
            clown.m_146884_(position);
            clown.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            clown.m_146922_(180);
            clown.f_20886_ = clown.f_20885_ = clown.f_20884_ = clown.f_20883_ = 180;
        }
        // Follow-up signals wait longer than the first one.
        if (phase == WAIT && age >= (state.m_128471_("StopHasSignaled") ? 80 : REVEAL_TICKS)) {
            // Returns at once; the new STOP phase is handled from the next tick.
            beginStop(clown, players);
            return true;
        }
        if (phase == STOP) {
            clown.m_21573_().m_26573_();
            // A 12-tick cue sent every 5 ticks overlaps the next send, so the STOP text shows
            // without gaps.
            if (age % 5 == 0) {
                for (ServerPlayer player : players) Hud.cue(player, "STOP", "", 0xFFFF0000, 12);
            }
            CompoundTag positions = state.m_128469_("StopPositions");
            for (ServerPlayer player : players) {
                String id = player.m_20148_().toString();
                // Until age passes GRACE_TICKS, and for anyone with no stored position such as a
                // late joiner, the current position is stored again, so movement is measured from
                // where the player stood at the end of the grace period.
                if (age > GRACE_TICKS && positions.m_128441_(id)) {
                    CompoundTag origin = positions.m_128469_(id);
                    Vec3 start = new Vec3(origin.m_128459_("X"), origin.m_128459_("Y"), origin.m_128459_("Z"));
                    // The first mover in list order becomes the chase target, and the rest are not
                    // checked this tick.
                    if (moved(start, player.m_20182_())) {
                        state.m_128405_("StopPhase", CHASE);
                        state.m_128356_("StopSince", now);
                        state.m_128362_("StopTarget", player.m_20148_());
                        clown.setStopSignal(false);
                        for (ServerPlayer listener : players) Hud.cue(listener, "YOU FAILED", "", 0xFFFF0000, FAILURE_TICKS);
                        playChase(players);
                        state.m_128379_("StopAudioPlaying", true);
                        state.m_128356_("StopNextChaseSound", now + CHASE_SOUND_TICKS);
                        return true;
                    }
                } else {
                    positions.m_128365_(id, position(player));
                }
            }
            // If nobody moved, the clown returns to WAIT, which now lasts 80 ticks because
            // StopHasSignaled is set.
            if (age >= STOP_TICKS) {
                state.m_128405_("StopPhase", WAIT);
                state.m_128356_("StopSince", now);
                clown.setStopSignal(false);
            }
            return true;
        }
        if (phase == CHASE) {
            // A chase lasts FAILURE_TICKS and then opens a new STOP; a player joining at age 100
            // gets a 40-tick failure cue.
            if (age >= FAILURE_TICKS) {
                beginStop(clown, players);
                return true;
            }
            // Late joiners see the failure HUD for its remaining time.
            for (ServerPlayer listener : joined) Hud.cue(listener, "YOU FAILED", "", 0xFFFF0000, (int) (FAILURE_TICKS - age));
            // Keeps the stored target while it still participates; otherwise the participant with
            // the smallest clown::m_20280_ is chosen and stored. orElseThrow cannot fire because
            // players is non-empty here.
            ServerPlayer target = state.m_128403_("StopTarget") ? players.stream()
                    .filter(p -> p.m_20148_().equals(state.m_128342_("StopTarget"))).findFirst().orElse(null) : null;
            if (target == null) {
                target = players.stream().min(Comparator.comparingDouble(clown::m_20280_)).orElseThrow();
                state.m_128362_("StopTarget", target.m_20148_());
            }
            // While the loop runs only late joiners get the chase sound; when it ends everyone gets it again.
            if (state.m_128471_("StopAudioPlaying") && now < state.m_128454_("StopNextChaseSound")) {
                playChase(joined);
            } else {
                playChase(players);
                state.m_128379_("StopAudioPlaying", true);
                state.m_128356_("StopNextChaseSound", now + CHASE_SOUND_TICKS);
            }
            clown.m_21563_().m_24960_(target, 30, 30);
            // Re-paths every 5 ticks rather than on every tick.
            if (age % 5 == 0) clown.m_21573_().m_5624_(target, CHASE_SPEED);
            // Strikes at most once per 20 ticks, and only when m_20280_ is under 2.56 and
            // m_142582_ holds; each strike deals 4 through m_6469_.
            if (age % 20 == 0 && clown.m_20280_(target) < 2.56 && clown.m_142582_(target)) {
                clown.m_6674_(InteractionHand.MAIN_HAND);
                target.m_6469_(clown.m_269291_().m_269333_(clown), 4);
            }
        } else {
            // During WAIT, navigation is kept stopped.
            clown.m_21573_().m_26573_();
        }
        return true;
    }

    /** Starts a STOP phase, recording every player's position. */
    public static void beginStop(Actor clown, List<ServerPlayer> players) {
        // Shared by the first signal, every later signal and the end of each chase.
        CompoundTag state = clown.getPersistentData();
        clown.m_6842_(false);
        state.m_128379_("StopHasSignaled", true);
        // Clearing the flag makes the next chase restart the chase sound for every participant.
        state.m_128379_("StopAudioPlaying", false);
        state.m_128405_("StopPhase", STOP);
        state.m_128356_("StopSince", clown.m_9236_().m_46467_());
        // A fresh tag drops any positions left from earlier rounds.
        CompoundTag positions = new CompoundTag();
        // Removing the target and the sound schedule makes the next chase pick its target and
        // timing anew.
        state.m_128473_("StopTarget");
        state.m_128473_("StopNextChaseSound");
        clown.m_6710_(null);
        clown.setSkyTicks(0);
        for (ServerPlayer player : players) {
            // Existing chase and stop audio is cut before the stop sound starts.
            stopAudio(player);
            positions.m_128365_(player.m_20148_().toString(), position(player));
            Hud.cue(player, "STOP", "", 0xFFFF0000, 12);
            if (player.f_8906_ != null) {
                player.m_6330_(com.evtenia.twodoors.Doors.sound("clown.stop"), SoundSource.HOSTILE, 1.0F, 1.0F);
            }
        }
        state.m_128365_("StopPositions", positions);
        clown.setStopSignal(true);
        clown.m_21573_().m_26573_();
        clown.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
    }

    /**
     * Stores the X, Y and Z doubles that tick reads back to build the start point.
     */
    private static CompoundTag position(ServerPlayer player) {
        CompoundTag p = new CompoundTag();
        p.m_128347_("X", player.m_20185_());
        p.m_128347_("Y", player.m_20186_());
        p.m_128347_("Z", player.m_20189_());
        return p;
    }

    /**
     * Players whose f_8906_ is null are skipped.
     */
    private static void playChase(List<ServerPlayer> players) {
        for (ServerPlayer player : players) {
            if (player.f_8906_ != null) {
                // Restart the chase sound without stopping the stop sound.
                player.f_8906_.m_9829_(new ClientboundStopSoundPacket(com.evtenia.twodoors.Doors.id("clown.chase"), SoundSource.HOSTILE));
                player.m_6330_(com.evtenia.twodoors.Doors.sound("clown.chase"), SoundSource.HOSTILE, 1.0F, 1.0F);
            }
        }
    }

    public static void stopAudio(ServerPlayer player) {
        if (player.f_8906_ != null) {
            // Sends one stop packet for each clown sound on the HOSTILE source.
            for (String sound : List.of("clown.chase", "clown.stop")) {
                player.f_8906_.m_9829_(new ClientboundStopSoundPacket(com.evtenia.twodoors.Doors.id(sound), SoundSource.HOSTILE));
            }
        }
    }

    public static void stopAudio(Party party) {
        // Reaches every session member of the party, not only the participants.
        for (ServerPlayer player : Sessions.members(party)) stopAudio(player);
    }

    private Stop() {}
}
