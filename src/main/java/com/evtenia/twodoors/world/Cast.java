/*
 * Keeps each party's shadow actor in the stop-house dimension. The shadow stands at one of two
 * anchors, chosen by whether the party has recorded its upstairs appearance, and the exit door is
 * kept in repair. Ensure records the upstairs appearance, removes the party's babies, keeps one
 * shadow and spawns it when needed. Tick re-pins that shadow on every call. RepairExit rebuilds
 * the exit double door and its support. Both ensure and repairExit do nothing outside the
 * dimension or while the party's stage is still being built.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class Cast {
    /**
     * Appearance key that position also tests, so recording it moves the shadow upstairs on its
     * next apply.
     */
    public static final String UPSTAIRS = "stop_house.shadow_upstairs";
    private static final String ACTOR = "stop_house.shadow";

    public static boolean isShadow(Actor actor) {
        return actor.getSlot().equals("nino_negro") && actor.m_9236_().m_46472_().equals(Stage.STOP_HOUSE.dimension());
    }

    public static Vec3 position(Party party) {
        // Two cell-relative anchors; only x and z get the cell offset, so y stays 72 upstairs and
        // 64 below.
        Vec3 local = party.appearances.contains(UPSTAIRS)
                ? new Vec3(-3.2104996, 72.0, 19.551956)
                : new Vec3(-15.0561064, 64.0, 29.0219367);
        return local.m_82520_(party.cellX(), 0, party.cellZ());
    }

    /** Records the upstairs appearance once a member climbs, removes same-party babies,
     *  and keeps exactly one shadow actor: the one closest to its anchor. */
    public static void ensure(
            net.minecraft.server.level.ServerLevel level,
            Party party,
            List<net.minecraft.server.level.ServerPlayer> players) {
        if (!level.m_46472_().equals(Stage.STOP_HOUSE.dimension()) || Geometry.building(party, Stage.STOP_HOUSE)) {
            return;
        }
        // A qualifying member must be in this level, not a spectator, not previewing, and at y
        // 70.5 or above. Set.add returns true only on the first addition, so the journey data is
        // flagged just once.
        if (party.stage.equals(Stage.STOP_HOUSE.id)
                && players.stream().anyMatch(player -> party.members.contains(player.m_20148_())
                && player.m_9236_() == level && !player.m_5833_()
                && !Sessions.isPreviewing(player.m_20148_())
                && player.m_20186_() >= 70.5)
                && party.appearances.add(UPSTAIRS)) {
            Journey.get(level.m_7654_()).m_77762_();
        }

        List<Actor> shadows = new ArrayList<>();
        List<Actor> babies = new ArrayList<>();
        for (net.minecraft.world.entity.Entity entity : level.m_8583_()) {
            // Entities already removed, or belonging to another party, are ignored.
            if (entity instanceof Actor actor && !actor.m_213877_() && party.id.equals(actor.getParty())) {
                if (isShadow(actor)) {
                    shadows.add(actor);
                } else if (actor.getSlot().equals("green_skeleton_baby")) {
                    babies.add(actor);
                }
            }
        }
        // Same-party babies never coexist with the shadow.
        babies.forEach(net.minecraft.world.entity.Entity::m_146870_);

        Vec3 anchor = position(party);
        // Sorting by squared distance to the anchor, then by UUID, picks the same survivor every
        // time even when distances tie.
        shadows.sort(Comparator.comparingDouble((Actor shadow) -> shadow.m_20238_(anchor))
                .thenComparing((Function<Actor, UUID>) net.minecraft.world.entity.Entity::m_20148_));
        Actor keep = shadows.isEmpty() ? null : shadows.get(0);
        for (int index = 1; index < shadows.size(); index++) shadows.get(index).m_146870_();

        if (keep == null) {
            // With no shadow present, spawning waits until the anchor's chunk is loaded; later
            // calls retry.
            if (!level.m_46805_(net.minecraft.core.BlockPos.m_274446_(anchor))) {
                return; // wait until the anchor chunk is loaded
            }
            keep = com.evtenia.twodoors.Doors.SCENE_ENTITY.get().m_20615_(level);
            // The entity factory may return null, in which case nothing is spawned this call.
            if (keep == null) return;
            keep.configure("nino_negro", party.id, 1.0F, 0, 0);
            keep.m_7678_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 180, 0);
            keep.getPersistentData().m_128359_("twodoors_party", party.id.toString());
            keep.getPersistentData().m_128359_("twodoors_appearance", ACTOR);
            // The pose is applied before the entity is added to the level, so it enters already
            // placed.
            apply(keep, party);
            level.m_7967_(keep);
        } else {
            apply(keep, party);
        }
    }

    /**
     * Re-pins the actor at the party's current anchor facing 180 with zero velocity; it is safe to
     * call on every tick.
     */
    private static void apply(Actor actor, Party party) {
        actor.m_21557_(true);
        actor.m_20242_(true);
        actor.m_21573_().m_26573_();
        actor.m_20256_(Vec3.f_82478_);
        actor.m_146884_(position(party));
        actor.m_146922_(180);
        actor.f_20886_ = actor.f_20885_ = actor.f_20884_ = actor.f_20883_ = 180;
    }

    public static boolean tick(Actor actor) {
        if (!isShadow(actor)) return false;
        Party party = Journey.get(actor.m_20194_()).parties.get(actor.getParty());
        // Returns true for any shadow, even when its party is missing and nothing is applied.
        if (party != null) apply(actor, party);
        return true;
    }

    public static net.minecraft.core.BlockPos exit(Party party) {
        // The stage's exit offset shifted by the party cell, with y raised by 64.
        return Rooms.exit(Stage.STOP_HOUSE).m_7918_(party.cellX(), 64, party.cellZ());
    }

    public static void repairExit(net.minecraft.server.level.ServerLevel level, Party party) {
        if (!level.m_46472_().equals(Stage.STOP_HOUSE.dimension()) || Geometry.building(party, Stage.STOP_HOUSE)) {
            return;
        }
        // The exit is synced before the anchor is read, and nothing is placed while that chunk is
        // unloaded.
        Exit.sync(level, party, Stage.STOP_HOUSE);
        net.minecraft.core.BlockPos lower = Geometry.exitAnchor(level.m_7654_(), party, Stage.STOP_HOUSE);
        if (!level.m_46805_(lower)) {
            return;
        }
        BlockState currentLower = level.m_8055_(lower);
        BlockState currentUpper = level.m_8055_(lower.m_7494_());
        // The door is left open only if the exit is ready and the current block is already an open
        // door. Otherwise it is forced shut, and it is never opened from here.
        boolean open = Exit.ready(party, Stage.STOP_HOUSE)
                && currentLower.m_60713_(Blocks.f_50166_)
                && currentLower.m_61143_(DoorBlock.f_52727_);
        BlockState targetLower = Blocks.f_50166_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, net.minecraft.core.Direction.NORTH)
                .m_61124_(DoorBlock.f_52728_, net.minecraft.world.level.block.state.properties.DoorHingeSide.RIGHT)
                .m_61124_(DoorBlock.f_52727_, open);
        // If the block below the door lacks a sturdy upward face, a support block is placed there
        // first.
        if (!level.m_8055_(lower.m_7495_()).m_60783_(
                level, lower.m_7495_(), net.minecraft.core.Direction.UP)) {
            level.m_7731_(lower.m_7495_(), Blocks.f_50741_.m_49966_(), 2);
        }
        // Each half is written only when it differs from the target, so a door already in the
        // right state is not touched.
        if (!currentLower.equals(targetLower)) {
            level.m_7731_(lower, targetLower, 18);
        }
        BlockState targetUpper = targetLower.m_61124_(
                DoorBlock.f_52730_, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER);
        if (!currentUpper.equals(targetUpper)) {
            level.m_7731_(lower.m_7494_(), targetUpper, 18);
        }
    }

    private Cast() {}
}
