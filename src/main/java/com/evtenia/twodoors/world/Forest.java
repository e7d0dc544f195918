/*
 * Spawns and drives a party's Living Forest actors. There are five mimic actors, placed at fixed
 * offsets from the party's cell and held still until the party has run 480 ticks, and two chase
 * actors that replay a frame-indexed Pursuit path. spawn creates each slot once per party. tick
 * routes every forest actor on each server tick and sends chase actors to updateChase. updateChase
 * starts a chase once canStart accepts a present member, then advances its frame age at 1.43
 * frames per tick up to frame 320. pursuitActive and speedMultiplier report that state to callers.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Actor;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Living Forest actors and their pursuit. */
public final class Forest {
    /**
     * Persistent-data key for a chase actor's frame age: -1 means the chase has not started, and
     * updateChase caps the age at 320.
     */
    public static final String CHASE_AGE = "twodoors_forest_chase_age";
    /**
     * Read only when CHASE_FRACTION is absent: its value mod 10 is scaled by 10 into hundredths,
     * and updateChase removes the key after the first advance.
     */
    private static final String CHASE_REMAINDER = "twodoors_forest_chase_remainder";
    /**
     * Hundredths of a frame carried between ticks, always stored in 0..99.
     */
    private static final String CHASE_FRACTION = "twodoors_forest_chase_fraction";
    /**
     * Equals the chase accumulator's rate of one whole frame plus 43 hundredths per tick.
     */
    public static final double PURSUIT_MULTIPLIER = 1.43;

    private Forest() {}

    private static boolean isMimic(Actor actor) {
        // Mimics are recognised only in the Living Forest dimension, so a forest mimic slot
        // elsewhere gets neither the speed boost nor mimic pursuit.
        if (!actor.m_9236_().m_46472_().equals(Stage.LIVING_FOREST.dimension())) return false;
        return switch (actor.getSlot()) {
            case "forest_grass", "forest_wood", "forest_stone", "forest_grass_second", "forest_birch" -> true;
            default -> false;
        };
    }

    /** The forest mimics chase faster than normal. */
    public static double speedMultiplier(Actor actor) {
        return isMimic(actor) ? PURSUIT_MULTIPLIER : 1;
    }

    /** True while pursuit may move the actor for this party. */
    public static boolean pursuitActive(Actor actor, Party party) {
        // Pursuit needs the actor to belong to this party, the party to be on the Living Forest
        // stage, and both state checks on the actor to pass.
        if (party == null || !party.id.equals(actor.getParty())
                || !party.stage.equals(Stage.LIVING_FOREST.id) || !actor.m_6084_()
                || actor.m_20145_()) return false;
        if (isChaseActor(actor)) {
            CompoundTag data = actor.getPersistentData();
            int age = data.m_128441_(CHASE_AGE) ? data.m_128451_(CHASE_AGE) : -1;
            // A chase actor is active only while its stored age runs from its first Pursuit frame
            // up to 319; reaching the 320 cap ends it.
            return age >= Pursuit.firstFrame(actor.getSlot()) && age < 320;
        }
        // Mimics start after 480 elapsed ticks, and only once their own delay has counted down to
        // 0 and their behavior is not 0.
        return isMimic(actor) && party.elapsed >= 480 && actor.getDelayTicks() == 0
                && actor.getBehavior() != 0;
    }

    public static void spawn(ServerLevel level, Party party) {
        // The last argument is a delay measured from tick 0; actor subtracts 480, so 480 gives 0
        // extra ticks and 560 gives 80.
        actor(level, party, "forest_grass", -2.496852, 66.1, 2.283972, 2.0173f, -166.8257f, 480);
        actor(level, party, "forest_wood", 2.666715, 66.0, 9.628528, 2.0173f, -181.8257f, 520);
        actor(level, party, "forest_stone", -10.600453, 66.0, 4.0, 2.0173f, -91.8257f, 560);
        actor(level, party, "forest_grass_second", -4.815927, 66.1, 12.239914, 2.0173f, -97.8257f, 500);
        actor(level, party, "forest_birch", 26.593693, 67.0, 10.328181, 2.0173f, 89.5828f, 500);
        // Chase actors are placed on their first pose but left unstarted.
        chaseActor(level, party, "forest_water");
        chaseActor(level, party, "forest_exit_birch");
    }

    public static boolean isChaseActor(Actor actor) {
        return Pursuit.has(actor.getSlot()) && actor.m_9236_().m_46472_().equals(Stage.LIVING_FOREST.dimension());
    }

    /** @return true if the forest logic handled this tick. */
    public static boolean tick(Actor entity) {
        // Non-forest slots return false so other handlers can take the tick; a forest actor whose
        // party is gone is claimed but left untouched.
        if (!entity.getSlot().startsWith("forest_")) return false;
        Party party = Journey.get(entity.m_20194_()).parties.get(entity.getParty());
        if (party == null) return true;
        if (isChaseActor(entity)) {
            updateChase(entity, party, entity.m_20194_().m_6846_().m_11314_());
            return true;
        }
        boolean noMotion = true;
        // Elapsed ticks are capped at 10000 before the int cast.
        entity.setSkyTicks((int) Math.min(10000, party.elapsed));
        // Until 480 elapsed ticks the mimic is held by the calls below and tick returns true; from
        // 480 on the flag is cleared and tick returns false.
        if (party.elapsed < 480) {
            entity.m_21573_().m_26573_();
            entity.m_20242_(true);
            entity.m_20334_(0, 0, 0);
        } else {
            entity.m_20242_(false);
            noMotion = false;
        }
        return noMotion;
    }

    /** A member near the first pose with a clear line of sight to it starts the chase. */
    public static boolean canStart(Actor actor, Party party, ServerPlayer player) {
        // Only a party member who is out of the lobby, not previewing, in the actor's level and
        // passing the two player state checks can trigger the chase.
        if (!isChaseActor(actor) || player == null || !party.id.equals(actor.getParty())
                || !party.stage.equals(Stage.LIVING_FOREST.id) || !party.members.contains(player.m_20148_())
                || party.waitingInLobby.contains(player.m_20148_()) || player.m_9236_() != actor.m_9236_()
                || !player.m_6084_() || player.m_5833_() || Sessions.isPreviewing(player.m_20148_())) return false;
        Pursuit.Pose first = Pursuit.pose(actor.getSlot(), Pursuit.firstFrame(actor.getSlot()));
        // The target is the first pose shifted by the party cell and raised 0.5 for forest_water
        // or 1 for the other chase slot.
        Vec3 target = first.position().m_82520_(party.cellX(), actor.getSlot().equals("forest_water")
                ? 0.5 : 1, party.cellZ());
        double activationRadius = actor.getSlot().equals("forest_water") ? 16 : 12;
        // Squared distances avoid a square root: forest_water triggers within 16 blocks (256), the
        // other slot within 12 (144).
        if (player.m_20182_().m_82557_(target) > activationRadius * activationRadius) return false;
        // A ray that uses block colliders and ignores fluids must reach the target without hitting
        // a block, which gives MISS.
        return actor.m_9236_().m_45547_(new ClipContext(player.m_146892_(), target,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_() == HitResult.Type.MISS;
    }

    /** Starts or advances a chase actor and places it on its current pose. */
    public static void updateChase(Actor actor, Party party, List<ServerPlayer> players) {
        CompoundTag data = actor.getPersistentData();
        int age = data.m_128441_(CHASE_AGE) ? data.m_128451_(CHASE_AGE) : -1;
        // Present players pass the same checks as canStart, without distance and sight; if none
        // are present, the age does not change this tick.
        List<ServerPlayer> present = players.stream().filter(serverPlayer -> party.stage.equals(
                        Stage.LIVING_FOREST.id) && party.members.contains(serverPlayer.m_20148_())
                && !party.waitingInLobby.contains(serverPlayer.m_20148_())
                && serverPlayer.m_9236_() == actor.m_9236_() && serverPlayer.m_6084_()
                && !serverPlayer.m_5833_() && !Sessions.isPreviewing(serverPlayer.m_20148_())).toList();
        if (age < 0) {
            // An unstarted chase jumps straight to its first frame when any present player
            // satisfies canStart; otherwise the age stays -1.
            if (present.stream().anyMatch(serverPlayer -> canStart(actor, party, serverPlayer))) age = Pursuit.firstFrame(actor.getSlot());
        } else if (!present.isEmpty() && age < 320) {
            // Fixed-point accumulator: 1.43 frames per tick without floating-point drift.
            int fraction = data.m_128441_(CHASE_FRACTION)
                    ? Math.floorMod(data.m_128451_(CHASE_FRACTION), 100)
                    : Math.floorMod(data.m_128451_(CHASE_REMAINDER), 10) * 10;
            // Starting from 0, the stored fraction goes 43, then 86, then 129, which advances the
            // age by 2 and stores 29; so 100 ticks add exactly 143 frames.
            fraction += 43;
            age = Math.min(320, age + 1 + fraction / 100);
            data.m_128405_(CHASE_FRACTION, fraction % 100);
            data.m_128473_(CHASE_REMAINDER);
        }
        // Written on every call, so a freshly spawned actor stores -1 and later reads can tell an
        // unstarted chase from a started one.
        data.m_128405_(CHASE_AGE, age);
        actor.setSkyTicks(age);
        Pursuit.Pose pose = Pursuit.pose(actor.getSlot(), age < 0 ? Pursuit.firstFrame(actor.getSlot()) : age);
        // Scales the base radius 2.017326 by the pose. configure reruns whenever the visual scale
        // differs by more than 0.0001 or the behavior is not 0, and it passes behavior 0 again.
        float radius = 2.017326f * pose.scale();
        if (Math.abs(actor.getVisualScale() - radius) > 0.0001f || actor.getBehavior() != 0)
            actor.configure(actor.getSlot(), party.id, radius, 0, 0);
        actor.m_146884_(pose.position().m_82520_(party.cellX(), 0.0, party.cellZ()));
        actor.m_146922_(pose.yaw());
        actor.f_20886_ = actor.f_20884_ = actor.f_20885_ = actor.f_20883_ = pose.yaw();
        // forest_exit_birch stays hidden until its chase starts, and every chase actor is hidden
        // on frames whose pose is not visible.
        actor.m_6842_(age < 0 && actor.getSlot().equals("forest_exit_birch") || !pose.visible());
        actor.m_21557_(true);
        actor.m_20242_(true);
        actor.f_19794_ = true;
        actor.m_21573_().m_26573_();
        actor.m_20256_(Vec3.f_82478_);
    }

    private static boolean exists(ServerLevel level, Party party, String slot) {
        // Scans the level for an Actor with this party and slot, skipping those that m_213877_
        // flags, so repeated spawn calls create no duplicates.
        for (Entity visited : level.m_8583_()) if (visited instanceof Actor existing
                    && !existing.m_213877_() && party.id.equals(existing.getParty())
                    && slot.equals(existing.getSlot())) return true;
        return false;
    }

    private static void chaseActor(ServerLevel level, Party party, String slot) {
        if (exists(level, party, slot)) return;
        Actor entity = (Actor) ((EntityType<?>) Doors.SCENE_ENTITY.get()).m_20615_(level);
        if (entity == null) return;
        entity.configure(slot, party.id, 2.017326f, 0, 0);
        // Called with no players, so the chase cannot start here; this only sets the first pose
        // and position before the entity is added.
        updateChase(entity, party, List.of());
        entity.getPersistentData().m_128359_("twodoors_party", party.id.toString());
        level.m_7967_(entity);
    }

    private static void actor(ServerLevel level, Party party, String slot, double x, double y, double z,
                              float scale, float yaw, int delay) {
        if (exists(level, party, slot)) return;
        Actor entity = (Actor) ((EntityType<?>) Doors.SCENE_ENTITY.get()).m_20615_(level);
        if (entity == null) return;
        // The delay counts from the 480-tick start, so any value at or below 480 becomes 0.
        entity.configure(slot, party.id, scale, 1, Math.max(0, delay - 480));
        // Offsets are relative to the party's cell, with a further -1 on X and +2 on Z.
        entity.m_7678_(party.cellX() + x - 1, y, party.cellZ() + z + 2, yaw, 0);
        entity.f_20886_ = entity.f_20885_ = entity.f_20884_ = entity.f_20883_ = yaw;
        entity.getPersistentData().m_128359_("twodoors_party", party.id.toString());
        level.m_7967_(entity);
    }
}
