/*
 * Lets a chair-maze ice cone join one of the guard chase paths and ride it frame by frame for the
 * closest party member. While idle, tick searches every fifth tick for the path frame nearest the
 * cone. It starts the clock there only if the cone sits close to that frame, the player is no more
 * than 12 frames behind, and the cone can see the player. While running, it advances one frame per
 * call, easing out the stored join offset, and stops on any divergence. All state lives in the
 * cone's persistent data; stop sets a 40-tick retry delay and keeps the furthest frame reached.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

/**
 * Moves an ice cone along the guard chase path once it lines up with it; the cone's sky ticks carry the current
 * frame shifted by SYNC_OFFSET.
 */
public final class Ice {
    public static final String CLOCK = "twodoors_ice_chase_frame";
    public static final String FINISHED = "twodoors_ice_chase_finished";
    private static final String JOIN = "twodoors_ice_chase_join";
    private static final String RETRY = "twodoors_ice_chase_retry";
    /**
     * Sky ticks below this value mean the cone is not animated. Frame 0 is stored as 1000, so
     * frame 37 is sky ticks 1037.
     */
    public static final int SYNC_OFFSET = 1000;

    public static boolean animated(Actor cone) {
        return cone.getSlot().equals("cono_helado") && cone.getIceGuard() >= 0
            && cone.getIceGuard() < 3 && cone.getSkyTicks() >= SYNC_OFFSET;
    }

    public static int frame(Actor cone) { return cone.getSkyTicks() - SYNC_OFFSET; }

    private static Vec3 local(Actor cone, Party party) {
        return cone.m_20182_().m_82492_(party.cellX(), 0, party.cellZ());
    }

    /**
     * Every condition must hold at once. A squared distance under 24*24 means the player is within
     * 24 blocks.
     */
    public static boolean eligible(Actor cone, Party party, ServerPlayer player) {
        return party != null && party.id.equals(cone.getParty()) && party.stage.equals(Stage.CHAIR_MAZE.id)
            && !party.doormanCaptured && party.appearances.contains("chair_maze.rescued")
            && Rescue.originalMap(party) && cone.m_9236_().m_46472_().equals(Stage.CHAIR_MAZE.dimension())
            && cone.getBehavior() == 3 && cone.getIceGuard() >= 0
            && cone.getIceGuard() < 3 && !Rescue.firstCone(cone)
            && player != null && party.members.contains(player.m_20148_()) && player.m_9236_() == cone.m_9236_()
            && player.m_6084_() && !player.m_7500_() && !player.m_5833_()
            && !Sessions.isPreviewing(player.m_20148_())
            && cone.m_20280_(player) < 24d * 24d;
    }

    /**
     * Linear scan over first..last using squared distances. Ties keep the earliest frame, because
     * only a strictly smaller distance replaces the current best.
     */
    private static int closestFrame(int guard, Vec3 position, int first, int last) {
        var frame = first;
        var score = Double.MAX_VALUE;
        for (var value = first; value <= last; value++) {
            var distance = Guard.chase(guard, value).position().m_82557_(position);
            if (distance < score) {
                score = distance;
                frame = value;
            }
        }
        return frame;
    }

    public static boolean tick(Actor cone, Party party) {
        return tick(cone, party, Sessions.closestMember(cone, party.id, 24d));
    }

    public static boolean tick(Actor cone, Party party, ServerPlayer player) {
        var tag = cone.getPersistentData();
        // Losing eligibility ends a running chase without marking it finished, as does a chase
        // that is already finished.
        if (!eligible(cone, party, player) || tag.m_128471_(FINISHED)) {
            if (tag.m_128441_(CLOCK)) stop(cone, false);
            return false;
        }
        var guard = cone.getIceGuard();
        if (!tag.m_128441_(CLOCK)) {
            // After a stop, the cone waits out RETRY, counting down one per call, before searching
            // again.
            if (tag.m_128451_(RETRY) > 0) {
                tag.m_128405_(RETRY, tag.m_128451_(RETRY) - 1);
                return false;
            }
            // Only search for a join frame every fifth tick.
            if (cone.f_19797_ % 5 != 0) return false;
            // When the stored join is 0, the search covers frames 0..240; otherwise it runs from
            // the stored join to 399, so a rejoin never lands on an earlier frame.
            var previous = Math.min(399, tag.m_128451_(JOIN));
            var join = closestFrame(guard, local(cone, party), previous, previous > 0 ? 399 : 240);
            var cellDistance = local(cone, party).m_82546_(Guard.chase(guard, join).position()).m_165925_();
            var forwardPlayer = player.m_20182_().m_82492_(party.cellX(), 0, party.cellZ());
            var playerFrame = closestFrame(guard, forwardPlayer, 0, 399);
            // A join requires the cone to be within 0.85 of the frame (compared squared) and
            // within 1 block in height, the player's nearest frame to be no more than 12 before
            // the join, and line of sight to the player.
            if (cellDistance > 0.85 * 0.85 || Math.abs(local(cone, party).f_82480_ - Guard.chase(guard, join).position().f_82480_) > 1d
                || playerFrame < join - 12 || !cone.m_142582_(player)) return false;
            tag.m_128405_(CLOCK, join);
            tag.m_128405_(JOIN, join);
            // The cone's actual offset from the path and its yaw are stored, so the first frames
            // ease from where it really stood.
            var offset = local(cone, party).m_82546_(Guard.chase(guard, join).position());
            tag.m_128347_("twodoors_ice_join_x", offset.f_82479_);
            tag.m_128347_("twodoors_ice_join_y", offset.f_82480_);
            tag.m_128347_("twodoors_ice_join_z", offset.f_82481_);
            tag.m_128350_("twodoors_ice_join_yaw", cone.m_146908_());
            prepare(cone);
            cone.setSkyTicks(SYNC_OFFSET + join);
            return true;
        }

        var frame = tag.m_128451_(CLOCK);
        // Frame 399 is the last one. Reaching it stops the chase and marks it finished, so the
        // chase never restarts.
        if (frame >= 399) {
            stop(cone, true);
            return false;
        }
        var next = frame + 1;
        var forwardPlayer = player.m_20182_().m_82492_(party.cellX(), 0, party.cellZ());
        var playerFrame = closestFrame(guard, forwardPlayer, 0, 399);
        // Abandons the chase when the player's nearest frame is more than 20 behind and the cone
        // sees them. For example, the cone at frame 100 with the player at frame 79 triggers this.
        if (playerFrame < frame - 20 && cone.m_142582_(player)) {
            stop(cone, false);
            return false;
        }
        var target = Guard.chase(guard, next);
        // The offset from the join point fades out over the first 12 frames.
        var blend = Mth.m_14036_((next - tag.m_128451_(JOIN)) / 12f, 0f, 1f);
        // Smoothstep eases both ends of the fade: 0.25 becomes 0.15625, while 0.5 stays 0.5.
        blend = blend * blend * (3f - 2f * blend);
        var offset = new Vec3(tag.m_128459_("twodoors_ice_join_x"),
            tag.m_128459_("twodoors_ice_join_y"), tag.m_128459_("twodoors_ice_join_z"));
        var desired = target.position().m_82520_(party.cellX(), 0, party.cellZ())
            .m_82549_(offset.m_82490_(1f - blend));
        var movement = desired.m_82546_(cone.m_20182_());
        // A required step longer than 1.2 blocks (1.44 is 1.2 squared) stops the chase instead of
        // moving the cone.
        if (movement.m_82556_() > 1.44) {
            stop(cone, false);
            return false;
        }
        prepare(cone);
        cone.m_6478_(MoverType.SELF, movement);
        // If the move left the cone more than 0.04 from the target (0.0016 is 0.04 squared), the
        // chase stops.
        if (cone.m_20182_().m_82557_(desired) > 0.0016) {
            stop(cone, false);
            return false;
        }
        // Yaw eases from the stored join yaw toward the path yaw using the same blend.
        var yaw = Mth.m_14189_(blend, tag.m_128457_("twodoors_ice_join_yaw"), target.yaw());
        cone.m_146922_(yaw);
        cone.f_20885_ = cone.f_20883_ = yaw;
        tag.m_128405_(CLOCK, next);
        cone.setSkyTicks(SYNC_OFFSET + next);
        // Every 30 entity ticks, a player within 1.8 blocks (3.24 is 1.8 squared) and in sight
        // takes 4 damage from the cone.
        if (cone.f_19797_ % 30 == 0 && cone.m_20280_(player) < 3.24 && cone.m_142582_(player)) {
            player.m_6469_(cone.m_269291_().m_269333_(cone), 4f);
        }
        return true;
    }

    private static void prepare(Actor cone) {
        cone.m_21557_(true);
        cone.m_20242_(true);
        cone.f_19794_ = false;
        cone.m_21573_().m_26573_();
        cone.m_20256_(Vec3.f_82478_);
    }

    private static void stop(Actor cone, boolean finished) {
        var tag = cone.getPersistentData();
        // JOIN keeps the later of the old join and the current frame, so the next search starts
        // from the furthest point reached.
        tag.m_128405_(JOIN, Math.max(tag.m_128451_(JOIN), tag.m_128451_(CLOCK)));
        tag.m_128473_(CLOCK);
        tag.m_128405_(RETRY, 40);
        if (finished) tag.m_128379_(FINISHED, true);
        cone.setSkyTicks(-1);
        cone.m_21557_(false);
        cone.m_20242_(false);
        cone.f_19794_ = false;
        cone.m_20256_(Vec3.f_82478_);
    }

    private Ice() {}
}
