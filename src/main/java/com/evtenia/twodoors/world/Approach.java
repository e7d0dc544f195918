/*
 * Moves every eligible party member in the final void through a scripted walk and jump onto a
 * landing point set relative to the keeper, then ends the finale once all of them have landed.
 * tick runs each tick after party tick 1704. Each player's progress lives in a compound tag under
 * STATE in their persistent data, holding the party id, the saved Gravity value, an approach
 * point, a phase (0 walk, 1 jump, 2 landed) and a jump counter. Every tick the player is
 * teleported to the next step with velocity zeroed, so the movement is driven entirely here.
 * release undoes the stored state.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;
import com.evtenia.twodoors.network.Hud;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class Approach {
    /**
     * Persistent-data key for the per-player approach state; release removes it.
     */
    private static final String STATE = "twodoors_final_approach";
    /**
     * Length of the jump arc in ticks; phase 1 advances one step per tick.
     */
    private static final int JUMP_TICKS = 28;

    /**
     * A player takes part only while listed in the party, passing both entity checks, in the
     * FINAL_VOID stage dimension and not previewing.
     */
    public static boolean eligible(Party party, ServerPlayer player) {
        return party.members.contains(player.m_20148_()) && player.m_6084_() && !player.m_5833_()
                && player.m_9236_().m_46472_().equals(Stage.FINAL_VOID.dimension())
                && !Sessions.isPreviewing(player.m_20148_());
    }

    public static void tick(Party party, Actor keeper) {
        // Nothing happens before party tick 1704 or after the party has finished.
        if (party.elapsed < 1704 || party.finished) return;
        List<ServerPlayer> players = Sessions.members(party).stream()
                .filter(player -> eligible(party, player)).toList();
        if (players.isEmpty()) return;
        // Once the outro has started, the group escapes at once without waiting for landings.
        if (party.outroStarted > 0) {
            Sessions.escapeFinalGroup(party);
            return;
        }
        CompoundTag origin = keeper.getPersistentData().m_128469_("twodoors_final_origin");
        // The landing point depends on the keeper's stored origin, so players are left alone until
        // that origin is marked floor_aligned.
        if (!origin.m_128471_("floor_aligned")) return;
        Vec3 base = new Vec3(origin.m_128459_("x"), origin.m_128459_("y"), origin.m_128459_("z"));
        double units = Finale.units(keeper.getVisualScale());
        // The landing is the origin plus the "player" prop position, scaled by units derived from
        // the keeper's visual scale.
        Vec3 landing = base.m_82549_(Finale.prop("player", 999F).position().m_82490_(units));
        boolean ready = true;
        for (ServerPlayer player : players) {
            CompoundTag state = player.getPersistentData().m_128469_(STATE);
            // A missing state, or one from another party, is replaced: the old state is released
            // first, then a fresh one records the party id and the current Gravity value.
            if (!state.m_128403_("Party") || !state.m_128342_("Party").equals(party.id)) {
                release(player);
                state = new CompoundTag();
                state.m_128362_("Party", party.id);
                state.m_128379_("Gravity", player.m_20068_());
                // The offset drops y, so the approach point sits 2 units from the landing on the
                // player's side; a player within 0.1 horizontally (squared distance 0.01) gets a
                // point 2 units toward negative z instead.
                Vec3 offset = player.m_20182_().m_82546_(landing).m_82542_(1, 0, 1);
                Vec3 approach = landing.m_82549_(offset.m_82556_() < 0.01 ? new Vec3(0, 0, -2) : offset.m_82541_().m_82490_(2));
                state.m_128347_("X", approach.f_82479_);
                state.m_128347_("Z", approach.f_82481_);
                player.getPersistentData().m_128365_(STATE, state);
            }
            Hud.finalMovement(player, 6);
            player.m_8127_();
            player.m_6858_(false);
            player.m_20242_(true);
            player.f_19789_ = 0;
            // A missing Phase reads as 0, so new state starts with the walk.
            int phase = state.m_128451_("Phase");
            Vec3 next;
            if (phase == 0) {
                Vec3 approach = new Vec3(state.m_128459_("X"), 65, state.m_128459_("Z"));
                Vec3 delta = approach.m_82546_(player.m_20182_());
                // Steps at most 0.2 units per tick toward the approach point at y 65; the .001
                // floor avoids dividing by zero when the player is already there.
                next = player.m_20182_().m_82549_(delta.m_82490_(Math.min(1, .2 / Math.max(.001, delta.m_82553_()))));
                // Within 0.2 units (squared distance 0.04), the jump begins from the position just
                // reached.
                if (delta.m_82556_() < 0.04) {
                    state.m_128405_("Phase", 1);
                    state.m_128405_("Jump", 0);
                    state.m_128347_("StartX", next.f_82479_);
                    state.m_128347_("StartY", next.f_82480_);
                    state.m_128347_("StartZ", next.f_82481_);
                }
            } else if (phase == 1) {
                int jump = Math.min(JUMP_TICKS, state.m_128451_("Jump") + 1);
                // t runs from 1/28 to 1; the sine term lifts the straight path by up to 1.1 at t =
                // 0.5 and returns to 0 on landing.
                double t = jump / (double) JUMP_TICKS;
                Vec3 start = new Vec3(state.m_128459_("StartX"), state.m_128459_("StartY"), state.m_128459_("StartZ"));
                next = start.m_165921_(landing, t).m_82520_(0, Math.sin(Math.PI * t) * 1.1, 0);
                state.m_128405_("Jump", jump);
                // In phase 2 the player is held at the landing every tick after.
                if (jump == JUMP_TICKS) state.m_128405_("Phase", 2);
            } else {
                next = landing;
            }
            // If moving the bounding box to next would collide, the step is cancelled: the phase
            // is written back (undoing a switch to 1 made this tick) and the jump counter drops by
            // one to undo its increment, so the player retries next tick and the group is not
            // ready.
            if (player.m_9236_().m_186434_(player, player.m_20191_().m_82383_(next.m_82546_(player.m_20182_()))).iterator().hasNext()) {
                state.m_128405_("Phase", phase);
                if (phase == 1) state.m_128405_("Jump", Math.max(0, state.m_128451_("Jump") - 1));
                ready = false;
                continue;
            }
            // The player turns toward a point 0.3 above the landing, with rotation blended by a
            // factor of 0.18 each tick rather than snapped.
            Vec3 look = landing.m_82520_(0, .3, 0).m_82546_(player.m_146892_());
            float yaw = (float) Math.toDegrees(Math.atan2(-look.f_82479_, look.f_82481_));
            float pitch = (float) -Math.toDegrees(Math.atan2(look.f_82480_, Math.sqrt(look.m_165925_())));
            player.f_8906_.m_9774_(next.f_82479_, next.f_82480_, next.f_82481_,
                    Mth.m_14189_(.18F, player.m_146908_(), yaw), Mth.m_14179_(.18F, player.m_146909_(), pitch));
            // Velocity is cleared so only the scripted position moves the player.
            player.m_20256_(Vec3.f_82478_);
            // ready stays true only if every eligible player ends this tick in phase 2.
            ready &= state.m_128451_("Phase") == 2;
        }
        if (ready) Sessions.escapeFinalGroup(party);
    }

    /**
     * Restores the saved Gravity value, clears the state and sets the HUD movement value to 0;
     * with no stored state it does nothing, so repeated calls are harmless.
     */
    public static void release(ServerPlayer player) {
        CompoundTag state = player.getPersistentData().m_128469_(STATE);
        if (state.m_128456_()) return;
        player.m_20242_(state.m_128471_("Gravity"));
        player.f_19789_ = 0;
        player.getPersistentData().m_128473_(STATE);
        Hud.finalMovement(player, 0);
    }

    private Approach() {}
}
