/*
 * Runs the infinite hallway scene each tick from the party's elapsed tick count and its recorded
 * layout revision. The revision separates three layouts: the native one driven by Hall's motion
 * tracks, a side-breach one and a legacy one, and the exit, breach, portal and path helpers return
 * different geometry for each. tick spawns or re-finds the Doorman, releases the hat, starts
 * dialogue, breaks the wall at tick 940 and keeps the breach passage in step with exitReady, then
 * pins the actor to its scripted pose until the exit is ready. Flags in party.appearances guard
 * the one-shot steps, and the result of each add tells whether that step already ran.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Doorman;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

/**
 * Infinite hallway scene: the Doorman's appearance, the hat release, the wall breach and
 * the departure through the exit.
 */
public final class Hallway {
    /**
     * Compared with the party's recorded revision for the hall stage to tell whether the native
     * layout was built.
     */
    public static final String REVISION = "map-r66-native-hall:infinite_hall";
    public static final String CLIP = "story_hall_native";
    public static final String LEGACY_CLIP = "story_hall";
    /**
     * Ticks of party.elapsed at which the older layouts spawn the actor (340), dialogue starts
     * (379) and the wall breaks (940).
     */
    public static final int APPEAR = 340, TALK = 379, WALK = 750, BREAK = 940;
    public static final int DEPART = 1540;
    public static final int EXIT_X = 0;
    public static final int EXIT_Z = 93;
    public static final String APPEARED = "hall:appeared";
    public static final String BROKEN = "hall:broken";
    public static final String POOFED = "hall:hat_poof";
    /**
     * Key in the actor's persistent data holding the tick its departure started, so that progress
     * survives a reload.
     */
    private static final String DEPARTURE_AT = "twodoors_hall_departure_at";
    public static final String HAT_RELEASED = "hall:hat_released";

    /**
     * Releases the hat once: restores it for every present member, then removes one hat item,
     * looking at worn hats first, then inventories, then unstored hats.
     */
    public static void releaseHat(Party party, List<ServerPlayer> present) {
        // The flag is recorded before any work, so later calls return at once even if no hat was
        // found or nobody was present.
        if (!party.appearances.add(HAT_RELEASED)) return;
        // Only present party members are restored; every pass below skips other players in the
        // list.
        for (ServerPlayer player : present) if (party.members.contains(player.m_20148_())) Hat.restore(player);
        boolean consumed = false;
        // First pass checks each member's head slot in list order and stops at the first hat.
        for (ServerPlayer player : present) {
            if (!party.members.contains(player.m_20148_())) continue;
            var worn = player.m_6844_(EquipmentSlot.HEAD);
            if (worn.m_150930_(Doors.HAT.get())) {
                worn.m_41774_(1);
                player.m_150109_().m_6596_();
                consumed = true;
                break;
            }
        }
        // Second pass scans every inventory slot of each member and leaves both loops at the first
        // hat stack.
        if (!consumed) {
            for (ServerPlayer player : present) {
                if (!party.members.contains(player.m_20148_())) continue;
                for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
                    var stack = player.m_150109_().m_8020_(slot);
                    if (!stack.m_150930_(Doors.HAT.get())) continue;
                    stack.m_41774_(1);
                    player.m_150109_().m_6596_();
                    consumed = true;
                    break;
                }
                if (consumed) break;
            }
        }
        // As a last resort, this stops at the first member for whom Hat.consumeUnstoredHat reports
        // success.
        if (!consumed) for (ServerPlayer player : present) if (party.members.contains(player.m_20148_()) && Hat.consumeUnstoredHat(player)) break;
        // Journey is reached through the first present player, so this call is skipped for an
        // empty list.
        if (!present.isEmpty()) Journey.get(present.get(0).f_8924_).m_77762_();
    }

    /** Fills the opened breach while the exit isn't ready and clears it once it is. */
    public static void syncPassage(ServerLevel level, Party party) {
        // Legacy halls count as opened but are left alone here; other halls are untouched until
        // the wall has broken.
        if (legacy(party) || !opened(party)) return;
        boolean open = exitReady(party);
        for (BlockPos point : breach(party)) {
            BlockState current = level.m_8055_(point);
            // While the exit is closed, cells that pass the first state test get the filler block;
            // once it is open, only cells holding that filler are reset, so other blocks in the
            // breach stay.
            if (!open && current.m_60795_()) level.m_7731_(point, Blocks.f_50375_.m_49966_(), 18);
            else if (open && current.m_60713_(Blocks.f_50375_)) level.m_7731_(point, Blocks.f_50016_.m_49966_(), 18);
        }
    }

    /** True when the hall isn't built yet or was built from the native revision. */
    public static boolean original(Party party) { return !party.built.contains(Stage.INFINITE_HALL.id) || REVISION.equals(party.mapRevisions.get(Stage.INFINITE_HALL.id)); }
    /** True for halls built from the side-breach revision. */
    public static boolean sideBreach(Party party) { return !original(party) && "map-r42-hall-breach:infinite_hall".equals(party.mapRevisions.get(Stage.INFINITE_HALL.id)); }
    /**
     * Any unrecognised revision also lands here, because it is neither native nor side-breach.
     */
    public static boolean legacy(Party party) { return !original(party) && !sideBreach(party); }
    /**
     * Relative to the cell, the exit is at (0, 93) for the native hall, (6, 30) for side-breach
     * and (0, 154) for legacy, always at y 65.
     */
    public static BlockPos exit(Party party) { return new BlockPos(party.cellX() + (sideBreach(party) ? 6 : EXIT_X), 65, party.cellZ() + (original(party) ? EXIT_Z : sideBreach(party) ? 30 : 154)); }
    /**
     * breakWall never runs for legacy halls, so they count as opened from the start.
     */
    public static boolean opened(Party party) { return legacy(party) || party.appearances.contains(BROKEN); }
    /**
     * All four conditions must hold: tick 1540 reached, wall opened, hall dialogue heard and no
     * dialogue still playing for the party.
     */
    public static boolean exitReady(Party party) { return party.elapsed >= DEPART && opened(party) && party.heard.contains(Stage.INFINITE_HALL.id) && !Dialogue.isPlaying(party.id); }
    public static Vec3 beyond(Party party) {
        // The target lies 1.5 blocks past the exit block, along +x for side-breach and along +z
        // otherwise; the native hall gets no half-block x offset, which matches its plane centre
        // being shifted by -0.5 in portalPlane.
        var at = exit(party); return sideBreach(party) ? new Vec3(at.m_123341_() + 1.5, 65, at.m_123343_() + .5)
                : new Vec3(at.m_123341_() + (original(party) ? 0 : .5), 65, at.m_123343_() + 1.5);
    }
    public static double portalWidth(Party party) { return original(party) ? 2 : 9; }
    public static double portalHeight(Party party) { return original(party) ? 3 : 4; }
    public static Doorway portalPlane(Party party) {
        var plane = Doorway.facing(exit(party), sideBreach(party) ? Direction.EAST : Direction.SOUTH, portalHeight(party));
        // The native plane's centre moves half a block along -x; the other layouts use the plane
        // as built.
        return original(party) ? new Doorway(plane.center().m_82520_(-.5, 0, 0), plane.widthAxis(), plane.rotation()) : plane;
    }

    /** Hall blocks, plus the breach wall until it has been broken. */
    public static List<Builder.Placement> plan(Party party) {
        // The map is insertion-ordered and keyed by position, so a later put at the same position
        // replaces the state but keeps the first slot in the order.
        LinkedHashMap<BlockPos, BlockState> out = new LinkedHashMap<>();
        Rooms.plan(Stage.INFINITE_HALL, party).forEach(b -> out.put(b.pos(), b.state()));
        // Until the broken flag is set, Hall's seven wall placements override whatever the room
        // plan put at those positions.
        if (!party.appearances.contains(BROKEN)) {
            Hall.restore(party).forEach(b -> out.put(b.pos(), b.state()));
        }
        return out.entrySet().stream().map(e -> new Builder.Placement(e.getKey(), e.getValue())).toList();
    }

    /** Block layout of the earlier hallway revision. */
    public static List<Builder.Placement> previousPlan(Party party) {
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        // The floor covers x -6..8 and z -3..154, the ceiling at y 4 only reaches x 6, and the
        // perimeter at x ±6 and both z ends rises three blocks, with a different block on the
        // bottom row.
        for (int z = -3; z <= 154; z++) for (int x = -6; x <= 8; x++) {
            put(out, party, x, 0, z, Blocks.f_50069_.m_49966_());
            if (x <= 6) put(out, party, x, 4, z, Blocks.f_50387_.m_49966_());
            if (x == -6 || x == 6 || z == -3 || z == 154) {
                for (int y = 1; y <= 3; y++) put(out, party, x, y,
                        z, (y == 1 ? Blocks.f_50503_ : Blocks.f_50387_).m_49966_());
            }
        }
        Block[] kinds = {Blocks.f_50672_, Blocks.f_50671_, Blocks.f_50488_, Blocks.f_50484_};
        int doorIndex = 0;
        // Door rows at z 6, 15, ..., 150 give 17 rows; doorIndex advances once per row, not once
        // per side.
        for (int z = 6; z < 151; z += 9, doorIndex++) for (int side : new int[]{-1, 1}) {
            // The east wall has no door at z 33.
            if (side == 1 && z == 33) continue;
            // The west door uses doorIndex mod 4 and the east door is two kinds further on, so row
            // index 1 gives kinds[1] on the west and kinds[3] on the east; each door faces its own
            // side.
            var leaf = kinds[Math.floorMod(doorIndex + (side < 0 ? 0 : 2), 4)].m_49966_()
                    .m_61124_(DoorBlock.f_52726_, side < 0 ? Direction.WEST : Direction.EAST);
            // Each door gets its lower half at y 1 and its upper half at y 2, with the same kind
            // and facing.
            for (int y = 1; y <= 2; y++) put(out, party, side * 6, y, z,
                    leaf.m_61124_(DoorBlock.f_52730_, y == 1 ? DoubleBlockHalf.LOWER : DoubleBlockHalf.UPPER));
        }
        // Every 9 blocks from z 0 to 144, a 4-long strip on the centre line replaces the ceiling
        // at y 4 and adds a block above it at y 5.
        for (int z = 0; z <= 151; z += 9) for (int zz = 0; zz < 4; zz++) {
            put(out, party, 0, 4, z + zz, Blocks.f_50058_.m_49966_());
            put(out, party, 0, 5, z + zz, Blocks.f_50386_.m_49966_());
        }
        // Floor strip east of the wall at x 7..8, z 25..35.
        for (int x = 7; x <= 8; x++) for (int z = 25; z <= 35; z++) put(out, party, x, 0, z, Blocks.f_50505_.m_49966_());
        return out.entrySet().stream().map(e -> new Builder.Placement(e.getKey(), e.getValue())).toList();
    }
    private static void put(Map<BlockPos, BlockState> out, Party party, int x, int y, int z, BlockState state) {
        // Plan coordinates are relative to the party cell, with the floor at world y 64.
        out.put(new BlockPos(party.cellX() + x, 64 + y, party.cellZ() + z), state);
    }
    /** Positions of the wall opened when the hall breaks. */
    public static List<BlockPos> breach(Party party) {
        // The native breach is exactly the seven restored wall positions, so plan, breakWall and
        // syncPassage all act on the same cells.
        if (original(party)) return Hall.restore(party).stream().map(Builder.Placement::pos).toList();
        List<BlockPos> out = new ArrayList<>();
        for (int x = 6, z = 30, dx = -4; dx <= 4; dx++) for (int dy = 1; dy <= 4; dy++) {
            // Column height by offset is 2 at dx ±4, 3 at dx -3, 2 and 3, and 4 elsewhere, giving
            // 29 cells in the wall at x 6 around z 30.
            int top = dx == -4 || dx == 4 ? 2 : dx == -3 || dx == 2 || dx == 3 ? 3 : 4;
            if (dy <= top)
                out.add(new BlockPos(party.cellX() + x, 64 + dy, party.cellZ() + z + dx));
        }
        // Four more cells at x 5, y 68, z 28 to 31 bring the total to 33 positions.
        for (int x = 5, z = 30, dz = -2; dz <= 1; dz++) out.add(new BlockPos(party.cellX() + x, 68,
                party.cellZ() + z + dz));
        return out;
    }
    /** Breaks the breach wall once, with particles and a sound. */
    public static void breakWall(ServerLevel level, Party party) {
        // Legacy halls return before the flag is recorded; for the other layouts the add makes
        // this run only once.
        if (legacy(party) || !party.appearances.add(BROKEN)) return;
        for (BlockPos point : breach(party)) {
            BlockState old = level.m_8055_(point);
            // Only cells holding one of the three wall blocks are broken; any other cell is
            // skipped without particles.
            if (!old.m_60713_(Blocks.f_50387_) && !old.m_60713_(Blocks.f_50503_)
                    && !old.m_60713_(Blocks.f_50300_)) continue;
            // Seven block particles spread around the cell centre, shown with the broken block's
            // state.
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, old), point.m_123341_() + .5, point.m_123342_() + .5,
                    point.m_123343_() + .5, 7, .35, .35, .35, .09);
            level.m_7731_(point, Blocks.f_50016_.m_49966_(), 18);
        }
        // One sound plays per break, at the exit position rather than at each cell.
        level.m_5594_(null, exit(party), Doors.sound("hall.break"), SoundSource.BLOCKS, 1, 1);
        Journey.get(level.m_7654_()).m_77762_();
    }

    /**
     * Does nothing without present players, because the level and the journey are both taken from
     * the first of them.
     */
    public static void tick(Party party, List<ServerPlayer> present) {
        if (present.isEmpty()) return;
        ServerLevel level = present.get(0).m_284548_();
        Doorman hat = Presence.find(level, party);
        // A spawn happens only when the scene has reached tick 323 for the native hall or 340 for
        // the others, no actor is found for the party and none has appeared before.
        if (party.elapsed >= (original(party) ? Hall.ARRIVAL_START : APPEAR) && hat == null && !party.appearances.contains(APPEARED)) {
            hat = Doors.DOORMAN.get().m_20615_(level);
            if (hat == null) return;
            // The start point comes from the same path used for posing, so the actor appears where
            // the scene expects it.
            Vec3 point = mark(party, party.elapsed);
            hat.m_7678_(point.f_82479_, point.f_82480_, point.f_82481_, 180, 0);
            // The party id is stored as a string in the entity's persistent data under this key.
            hat.getPersistentData().m_128359_("twodoors_party", party.id.toString());
            // The appearance is only recorded once the entity is added, so a rejected
            // insertion is retried on a later tick.
            if (!level.m_7967_(hat)) return;
            party.appearances.add(APPEARED);
            Journey.get(level.m_7654_()).m_77762_();
            // Only the older layouts get a spawn burst here; the native hall has its own one-shot
            // burst at tick 338.
            if (!original(party)) level.m_8767_(ParticleTypes.f_123759_, point.f_82479_, point.f_82480_ + 1.5, point.f_82481_, 110,
                    .7, 1, .7, .035);
        }
        // An actor found again, e.g. after a reload, still counts as having appeared.
        if (hat != null) party.appearances.add(APPEARED);
        // This uses the same threshold as spawning, and releaseHat turns repeat calls into no-ops.
        if (hat != null && party.elapsed >= (original(party) ? Hall.ARRIVAL_START : APPEAR)) releaseHat(party, present);
        // Fires once, with 1000 particles at cell (0, 65, 12), and only while the actor exists.
        if (original(party) && hat != null && party.elapsed >= 338 && party.appearances.add(POOFED)) {
            level.m_8767_(ParticleTypes.f_123759_, party.cellX(), 65, party.cellZ() + 12, 1000, .1, .8, .1, .1);
            Journey.get(level.m_7654_()).m_77762_();
        }
        if (party.elapsed >= TALK && hat != null) Dialogue.startIfUnheard(party, Stage.INFINITE_HALL.id);
        Dialogue.tick(party, present, hat);
        // breakWall guards itself, so calling it every tick from 940 onward breaks the wall only
        // once.
        if (party.elapsed >= BREAK) breakWall(level, party);
        // Runs every tick, even without an actor, so the breach keeps following exitReady.
        syncPassage(level, party);
        if (hat == null) return;
        if (original(party)) {
            boolean beyond = exitReady(party); long clock = departureClock(party, hat, beyond); Hall.Pose pose = Hall.pose(clock);
            // Scene ticks stop at 1608, the end of the 68-tick departure window.
            hat.setStoryClip(CLIP); hat.setSceneTicks((int) Math.min(DEPART + 68, clock));
            hat.setSceneOrigin(new BlockPos(party.cellX(), 0, party.cellZ())); hat.setSceneScale(Hall.SCALE / 1.5750449405097961f);
            // The hat form is set only while the clock is below tick 340.
            hat.setHatForm(clock < APPEAR); hat.setGesture(0); hat.m_6842_(false);
            if (beyond) {
                // Departing: the actor is no longer held in place by the scene.
                hat.m_21557_(false); hat.m_20242_(false);
            } else {
                // Until the exit is ready, the actor is re-placed each tick at the native pose
                // shifted into the cell and turned to the pose's yaw.
                hat.m_21557_(true); hat.m_20242_(true);
                hat.m_21573_().m_26573_(); hat.m_20256_(Vec3.f_82478_); hat.m_146884_(pose.position().m_82520_(party.cellX(), 0, party.cellZ()));
                face(hat, pose.yaw()); hat.f_19789_ = 0;
            }
            return;
        }
        if (exitReady(party)) {
            // Once the exit is ready, the older layouts clear the clip and set scene ticks to -1.
            hat.setStoryClip(""); hat.setSceneTicks(-1); hat.m_21557_(false); hat.m_20242_(false);
        } else {
            hat.m_21557_(true); hat.m_20242_(true);
            hat.m_21573_().m_26573_(); hat.m_20256_(Vec3.f_82478_);
            // Scene ticks follow elapsed up to 1540, while position and facing come from mark and
            // yaw.
            hat.setStoryClip(LEGACY_CLIP); hat.setSceneTicks((int) Math.min(DEPART, party.elapsed));
            Vec3 point = mark(party, party.elapsed);
            hat.m_146884_(point); face(hat, yaw(party.elapsed));
        }
    }

    /** A login/chunk reload must not replay the exit from frame zero after the door is ready. */
    private static long departureClock(Party party, Doorman hat, boolean beyond) {
        var data = hat.getPersistentData();
        if (!beyond) {
            // Before departure any stored start is dropped, so a later departure starts fresh; the
            // clock stays at 1539 or below.
            if (party.elapsed < DEPART) data.m_128473_(DEPARTURE_AT);
            return Math.min(party.elapsed, DEPART - 1);
        }
        // 4 is the long tag type.
        if (!data.m_128425_(DEPARTURE_AT, 4)) {
            // A reloaded actor that still carries the native clip resumes from the ticks it
            // already played past 1540, at most 68.
            int played = hat.getStoryClip().equals(CLIP) ? Math.max(0, Math.min(68, hat.getSceneTicks() - DEPART)) : 0;
            data.m_128356_(DEPARTURE_AT, party.elapsed - played);
        }
        // With scene ticks 1570 and elapsed 2000, the stored start is 1970 and the result is 1570,
        // so the exit continues where it stopped.
        return DEPART + Math.min(68, Math.max(0, party.elapsed - data.m_128454_(DEPARTURE_AT)));
    }
    public static Vec3 mark(Party party, long tick) {
        // Native halls follow Hall's pose track, shifted into the cell.
        if (original(party)) return Hall.pose(tick).position().m_82520_(party.cellX(), 0, party.cellZ());
        // The older walk lasts 188 ticks from tick 740; at tick 834 t is 0.5, which puts the actor
        // 1.5 blocks further along x than its start and halfway from z0 to z1, e.g. z 20.5 for
        // side-breach.
        double t = Math.max(0, Math.min(1, (tick - 740) / 188d));
        double z0 = legacy(party) ? 126.5 : 10.5, z1 = legacy(party) ? 150.5 : 30.5;
        return new Vec3(party.cellX() + .5 + 3 * t, 65, party.cellZ() + z0 + (z1 - z0) * t);
    }
    /** Facing by tick for the older hallways: turns for the walk, back after the breach, and briefly to 270. */
    public static float yaw(long tick) {
        if (tick < 722) return 180;
        if (tick < 740) return blend(180, 351.47F, tick, 722, 740);
        if (tick < 928) return 351.47F;
        if (tick < 960) return blend(351.47F, 180, tick, 928, 960);
        if (tick >= 1204 && tick < 1220) return blend(180, 270, tick, 1204, 1220);
        if (tick >= 1220 && tick < 1364) return 270;
        if (tick >= 1364 && tick < 1380) return blend(270, 180, tick, 1364, 1380);
        return 180;
    }
    private static float blend(float a, float b, long tick, int first, int last) {
        // Smoothstep easing, so the turn starts and ends with zero slope; tick 731 between 722 and
        // 740 gives u 0.5 and a yaw of about 265.7.
        float u = (float) (tick - first) / (last - first); u = u * u * (3 - 2 * u);
        return a + (b - a) * u;
    }
    private static void face(Doorman hat, float yaw) {
        // The same yaw goes to every listed rotation field so that none of them lags behind the
        // scene.
        hat.m_146922_(yaw); hat.f_20884_ = yaw; hat.f_20883_ = yaw; hat.f_20886_ = yaw; hat.f_20885_ = yaw; hat.m_146926_(0);
    }

    /** Same schedule as {@link Hall#animation(float)}. */
    public static Animation.Playback animation(float tick) { return Hall.animation(tick); }

    /** Animation timing for halls built from older revisions. */
    public static Animation.Playback legacyAnimation(float tick) {
        // Ticks 740 to 927 play the walking clip counted from zero; any other tick plays
        // story_hall counted from 340, never below zero.
        return tick >= 740 && tick < 928 ? new Animation.Playback("walking_very_simple", tick - 740)
                : new Animation.Playback("story_hall", Math.max(0, tick - APPEAR));
    }
    private Hallway() {}
}
