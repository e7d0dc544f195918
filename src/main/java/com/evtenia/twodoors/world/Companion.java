/*
 * Runs the actor through two frame-indexed scripted moves, a short release move and a longer
 * escape path, and keeps all progress in the actor's persistent data so it carries over between
 * ticks. begin arms the release clock and records the starting pose. tick is called once per tick:
 * it plays release frames 0–43, then tries to join the escape path at a nearby frame, then steps
 * frame by frame until frame 280 sets DONE. When the actor strays from the path, release drops the
 * frame clock and arms a retry countdown. While that countdown runs, bridge walks the actor by
 * navigation toward the nearest remaining frame.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Doorman;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public final class Companion {
    public static final String CLIP = "story_ice_escape";
    public static final String RELEASE_CLIP = "story_ice_release";
    public static final String LINK_CLIP = "ice_escape_link";
    /**
     * Persistent-data keys: CLOCK holds the escape-path frame while the actor follows it,
     * RELEASE_CLOCK the release frame, and DONE marks the path as finished.
     */
    public static final String CLOCK = "twodoors_ice_companion_frame";
    public static final String RELEASE_CLOCK = "twodoors_ice_companion_release";
    public static final String DONE = "twodoors_ice_companion_done";
    /**
     * JOIN remembers the frame the actor last joined or left at, so later searches start there.
     * RETRY counts down the ticks spent bridging before another join is tried.
     */
    private static final String JOIN = "twodoors_ice_companion_join";
    private static final String RETRY = "twodoors_ice_companion_retry";

    /**
     * Arms the release only once, because a second call finds the key already set. The stored
     * position and yaw are the origin of the release smoothstep.
     */
    public static void begin(Doorman actor) {
        CompoundTag data = actor.getPersistentData();
        if (data.m_128441_(RELEASE_CLOCK)) return;
        data.m_128405_(RELEASE_CLOCK, 0);
        data.m_128347_("twodoors_ice_release_x", actor.m_20185_());
        data.m_128347_("twodoors_ice_release_y", actor.m_20186_());
        data.m_128347_("twodoors_ice_release_z", actor.m_20189_());
        data.m_128350_("twodoors_ice_release_yaw", actor.m_146908_());
    }

    public static boolean tick(Doorman actor, Party p, ServerPlayer player) {
        CompoundTag data = actor.getPersistentData();
        if (p.doormanCaptured || !p.appearances.contains("chair_maze.rescued")
                || !Rescue.originalMap(p) || !p.stage.equals(Stage.CHAIR_MAZE.id)
                || !actor.m_9236_().m_46472_().equals(Stage.CHAIR_MAZE.dimension())) return false;
        // After the path is finished, the actor stays parked every tick with AI off and gravity
        // on.
        if (data.m_128471_(DONE)) {
            actor.m_21573_().m_26573_();
            actor.m_21557_(true);
            actor.m_20242_(false);
            actor.f_19794_ = false;
            actor.m_20256_(Vec3.f_82478_);
            actor.setStoryClip("");
            return true;
        }
        if (player == null || !p.members.contains(player.m_20148_())
                || player.m_9236_() != actor.m_9236_() || !player.m_6084_() || player.m_5833_()
                || Sessions.isPreviewing(player.m_20148_())) {
            // Without a usable player, freeze any scene that is already running
            if (!data.m_128441_(CLOCK) && !data.m_128441_(RELEASE_CLOCK)) return false;
            hold(actor);
            actor.setStoryClip("");
            return true;
        }
        // Release frames run from 0 to 43. Frame 43 leaves the clock at 44, so this branch is
        // skipped from then on.
        if (data.m_128441_(RELEASE_CLOCK) && data.m_128451_(RELEASE_CLOCK) < 44) {
            int tick = data.m_128451_(RELEASE_CLOCK);
            var release = Guard.departure(tick);
            // Once the blocked flag is set, it stays set. The remaining release frames still
            // advance the clock while bridge walks the actor.
            if (data.m_128471_("twodoors_ice_release_blocked")) {
                bridge(actor, p, player);
                actor.setStoryClip(RELEASE_CLIP);
                actor.setSceneTicks(tick);
                data.m_128405_(RELEASE_CLOCK, tick + 1);
                return true;
            }
            hold(actor);
            // Smoothstep from the recorded start position to the departure pose
            float progress = Mth.m_14036_(tick / 8f, 0f, 1f);
            progress *= progress * (3f - 2f * progress);
            Vec3 from = new Vec3(
                    data.m_128459_("twodoors_ice_release_x"),
                    data.m_128459_("twodoors_ice_release_y"),
                    data.m_128459_("twodoors_ice_release_z"));
            // The departure pose is relative to the party cell, so the cell's x and z are added.
            Vec3 to = release.position().m_82520_(p.cellX(), 0, p.cellZ());
            Vec3 next = from.m_165921_(to, progress);
            // The actor moves only if the frame point is within 2 blocks (squared distance 4). If
            // it is farther, the check below marks the release as blocked.
            if (next.m_82557_(actor.m_20182_()) <= 4)
                actor.m_6478_(MoverType.SELF, next.m_82546_(actor.m_20182_()));
            // If the actor is still more than 0.04 blocks (squared distance 0.0016) from the frame
            // point after moving, it is treated as blocked.
            if (next.m_82557_(actor.m_20182_()) > 0.0016) {
                data.m_128379_("twodoors_ice_release_blocked", true);
                bridge(actor, p, player);
            }
            float yaw = Mth.m_14189_(progress,
                    data.m_128457_("twodoors_ice_release_yaw"), release.yaw());
            actor.m_146922_(yaw);
            actor.f_20885_ = yaw;
            actor.f_20883_ = yaw;
            actor.setStoryClip(RELEASE_CLIP);
            actor.setSceneTicks(tick);
            data.m_128405_(RELEASE_CLOCK, tick + 1);
            // On the last release frame the actor gets its AI and gravity back, and its clip and
            // scene ticks are cleared.
            if (tick == 43) {
                actor.m_21557_(false);
                actor.m_20242_(false);
                actor.setStoryClip("");
                actor.setSceneTicks(-1);
            }
            return true;
        }
        if (!data.m_128441_(CLOCK)) {
            // After release() sets this to 40, the actor bridges for 40 ticks before any join
            // search runs again.
            if (data.m_128451_(RETRY) > 0) {
                data.m_128405_(RETRY, data.m_128451_(RETRY) - 1);
                return bridge(actor, p, player);
            }
            // The join search runs only on every fifth tick, and only while the actor is within 12
            // blocks of the player (squared distance 144).
            if (actor.f_19797_ % 5 != 0 || actor.m_20280_(player) > 144) return bridge(actor, p, player);
            // Find the nearest frame of the escape path to join at
            Vec3 local = actor.m_20182_().m_82492_(p.cellX(), 0, p.cellZ());
            // The search starts from the saved JOIN frame, clamped to 280. The first join, with
            // start 0, scans frames 0–240; later joins scan up to frame 280.
            int start = Math.min(280, data.m_128451_(JOIN));
            int best = 0;
            double score = Double.MAX_VALUE;
            for (int index = start; index <= (start > 0 ? 280 : 240); index++) {
                double distance = Guard.companion(index).position().m_82557_(local);
                if (distance < score) {
                    score = distance;
                    best = index;
                }
            }
            Vec3 offset = local.m_82546_(Guard.companion(best).position());
            // Joining needs a horizontal offset within 0.85 blocks, a vertical offset within 0.9,
            // and line of sight to the player.
            if (offset.m_165925_() > 0.85 * 0.85 || Math.abs(offset.f_82480_) > 0.90
                    || !actor.m_142582_(player)) return bridge(actor, p, player);
            // The offset is stored so the scene starts from where the actor actually stands, and
            // it is faded out over the next frames.
            data.m_128405_(CLOCK, best);
            data.m_128405_(JOIN, best);
            data.m_128347_("twodoors_ice_companion_x", offset.f_82479_);
            data.m_128347_("twodoors_ice_companion_y", offset.f_82480_);
            data.m_128347_("twodoors_ice_companion_z", offset.f_82481_);
            data.m_128350_("twodoors_ice_companion_yaw", actor.m_146908_());
            hold(actor);
            actor.setStoryClip(CLIP);
            actor.setSceneTicks(best);
            return true;
        }
        int tick = data.m_128451_(CLOCK);
        hold(actor);
        actor.setStoryClip(CLIP);
        actor.setSceneTicks(tick);
        // Reaching frame 280 finishes the path. CLOCK is removed, so the DONE branch takes over
        // from the next tick.
        if (tick >= 280) {
            data.m_128379_(DONE, true);
            data.m_128473_(CLOCK);
            actor.setStoryClip("");
            return true;
        }
        // If the player is more than 18 blocks away (squared distance 324), the actor pauses
        // without advancing the frame.
        if (actor.m_20280_(player) > 324) {
            actor.setStoryClip("");
            return true;
        }
        int next = tick + 1;
        var pose = Guard.companion(next);
        // Fade out the join offset over the first frames after joining
        float progress = Mth.m_14036_(
                (next - data.m_128451_(JOIN)) / 12f, 0f, 1f);
        progress *= progress * (3f - 2f * progress);
        Vec3 offset = new Vec3(
                data.m_128459_("twodoors_ice_companion_x"),
                data.m_128459_("twodoors_ice_companion_y"),
                data.m_128459_("twodoors_ice_companion_z")).m_82490_(1 - progress);
        Vec3 target = pose.position().m_82520_(p.cellX(), 0, p.cellZ()).m_82549_(offset);
        Vec3 delta = target.m_82546_(actor.m_20182_());
        // A single step longer than 1.8 blocks (squared length 3.24) abandons the path at the
        // current frame.
        if (delta.m_82556_() > 3.24) {
            release(actor, tick);
            return false;
        }
        actor.m_6478_(MoverType.SELF, delta);
        Vec3 actualDelta = actor.m_20182_().m_82546_(target);
        // When the step was downward, the actor may end up to 0.65 blocks above the target without
        // counting as off-path.
        boolean rampSupport = delta.f_82480_ < 0 && actualDelta.f_82480_ >= 0
                && actualDelta.f_82480_ <= 0.65;
        // Otherwise, more than 0.04 blocks of horizontal or vertical error releases the actor at
        // the current frame.
        if (actualDelta.m_165925_() > 0.0016
                || Math.abs(actualDelta.f_82480_) > 0.04 && !rampSupport) {
            release(actor, tick);
            return false;
        }
        float yaw = Mth.m_14189_(progress,
                data.m_128457_("twodoors_ice_companion_yaw"), pose.yaw());
        actor.m_146922_(yaw);
        actor.f_20885_ = yaw;
        actor.f_20883_ = yaw;
        // The clock advances only after a step lands on target.
        data.m_128405_(CLOCK, next);
        actor.setSceneTicks(next);
        return true;
    }

    /**
     * Turns off AI and gravity, stops navigation and zeroes velocity, so only the scripted move
     * calls displace the actor.
     */
    private static void hold(Doorman actor) {
        actor.m_21557_(true);
        actor.m_20242_(true);
        actor.f_19794_ = false;
        actor.m_21573_().m_26573_();
        actor.m_20256_(Vec3.f_82478_);
    }

    /**
     * Does nothing and returns false unless begin has armed the release clock. It raises the
     * follow-range base to at least 64 and hands control back to AI and gravity. Past 18 blocks
     * from the player it stops navigating and returns true. Every 10th tick it paths, at speed
     * 1.7, to the nearest frame between JOIN and 280, and returns false if no path could be
     * started.
     */
    private static boolean bridge(Doorman actor, Party p, ServerPlayer player) {
        if (!actor.getPersistentData().m_128441_(RELEASE_CLOCK)) return false;
        AttributeInstance range = actor.m_21051_(Attributes.f_22277_);
        if (range != null && range.m_22115_() < 64) range.m_22100_(64);
        actor.m_21557_(false);
        actor.m_20242_(false);
        actor.f_19794_ = false;
        if (actor.m_20280_(player) > 324) {
            actor.m_21573_().m_26573_();
            actor.setStoryClip("");
            return true;
        }
        if (actor.f_19797_ % 10 == 0) {
            // Path towards the nearest remaining frame of the escape route
            Vec3 local = actor.m_20182_().m_82492_(p.cellX(), 0, p.cellZ());
            int best = 0;
            double score = Double.MAX_VALUE;
            for (int index = Math.min(280, actor.getPersistentData().m_128451_(JOIN)); index < 281; index++) {
                double distance = Guard.companion(index).position().m_82557_(local);
                if (distance < score) {
                    score = distance;
                    best = index;
                }
            }
            Vec3 target = Guard.companion(best).position().m_82520_(p.cellX(), 0, p.cellZ());
            if (!actor.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, 1.7)) {
                actor.setStoryClip("");
                return false;
            }
        }
        actor.setStoryClip(LINK_CLIP);
        return true;
    }

    /**
     * Removing CLOCK sends the next tick to the join branch. Storing the frame in JOIN makes the
     * next search resume from here, and RETRY gives 40 ticks of bridging first.
     */
    private static void release(Doorman actor, int frame) {
        CompoundTag data = actor.getPersistentData();
        data.m_128473_(CLOCK);
        data.m_128405_(JOIN, frame);
        data.m_128405_(RETRY, 40);
        actor.setStoryClip("");
        actor.setSceneTicks(-1);
        actor.m_21557_(false);
        actor.m_20242_(false);
        actor.f_19794_ = false;
    }

    private Companion() {}
}
