/*
 * Places the pyramid_head face in the white maze and plays its sighting sound when a party member
 * looks at it. tick pins the actor at a fixed offset from the party cell with FACING yaw, then
 * tests members every 5 ticks through canSeeFace. canSeeFace checks eligibility, range and look
 * direction, then casts rays to five points on the face. clearWindowRay lets each ray continue
 * through certain glass blocks.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class Window {
    public static final float SCALE = 12.413067f;
    public static final Vec3 MODEL_OFFSET = new Vec3(
            81.97537675486083, 3.4375, 15.769813567735133);
    public static final float FACING = 90.02658f;
    public static final String SIGHTING_SOUND = "window_face.sighting";
    public static final int SOUND_TICKS = 106;

    /**
     * The base point is a fixed offset from the party cell. modelPosition adds MODEL_OFFSET to it,
     * and faceCenter sits 13.654 above that.
     */
    public static Vec3 position(Party party) {
        return new Vec3(party.cellX() + 37.70159620807004,
                57.0d, party.cellZ() + 5.1958207166763);
    }

    public static Vec3 modelPosition(Party party) {
        return position(party).m_82549_(MODEL_OFFSET);
    }

    public static Vec3 faceCenter(Party party) {
        return modelPosition(party).m_82520_(
                0.0d, 13.65437355041504d, 0.0d);
    }

    public static boolean isFace(Actor actor) {
        return actor.getSlot().equals("pyramid_head")
                && actor.m_9236_().m_46472_().equals(Stage.WHITE_MAZE.dimension());
    }

    public static boolean canSeeFace(ServerPlayer player, Party party) {
        if (player == null || !party.stage.equals(Stage.WHITE_MAZE.id)
                || !party.members.contains(player.m_20148_())
                || party.waitingInLobby.contains(player.m_20148_())
                || !player.m_6084_() || player.m_5833_()
                || !player.m_9236_().m_46472_().equals(Stage.WHITE_MAZE.dimension())
                || Sessions.isPreviewing(player.m_20148_())) return false;
        Vec3 eye = player.m_146892_();
        Vec3 center = faceCenter(party);
        Vec3 direction = center.m_82546_(eye);
        double distance = direction.m_82553_();
        // The face must be between 1 and 165 from the eye. The look vector must also align with
        // the unit direction to it by at least 0.94.
        if (distance < 1.0d || distance > 165.0d
                || player.m_20154_().m_82526_(
                direction.m_82490_(1.0d / distance)) < 0.94d) return false;
        // Testing the center plus points 4 up, 4 down and 5 either way along z lets a partly
        // hidden face still count.
        for (Vec3 target : new Vec3[]{center,
                center.m_82520_(0.0d, 4.0d, 0.0d),
                center.m_82520_(0.0d, -4.0d, 0.0d),
                center.m_82520_(0.0d, 0.0d, 5.0d),
                center.m_82520_(0.0d, 0.0d, -5.0d)}) {
            if (clearWindowRay(player, eye, target)) return true;
        }
        return false;
    }

    private static boolean clearWindowRay(
            ServerPlayer player, Vec3 from, Vec3 target) {
        ServerLevel level = player.m_284548_();
        Vec3 direction = target.m_82546_(from).m_82541_();
        // Each pass either reaches the target unobstructed, stops at another block, or steps past
        // one glass cell. The cap of 32 passes limits how many such cells one ray may cross.
        for (int layer = 0; layer < 32; layer++) {
            BlockHitResult hit = level.m_45547_(new ClipContext(from, target,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (hit.m_6662_() == HitResult.Type.MISS) return true;
            BlockState state = level.m_8055_(hit.m_82425_());
            Block block = state.m_60734_();
            // Only the three named glass blocks and stained glass blocks and panes let the ray
            // continue.
            if (!state.m_60713_(net.minecraft.world.level.block.Blocks.f_50058_)
                    && !state.m_60713_(net.minecraft.world.level.block.Blocks.f_50185_)
                    && !state.m_60713_(net.minecraft.world.level.block.Blocks.f_50375_)
                    && !(block instanceof StainedGlassBlock)
                    && !(block instanceof StainedGlassPaneBlock)) return false;
            // Step is the distance along the ray to leave the hit cell. Direction x 0.5 with hit x
            // 10.3 in cell 10 gives (11 - 10.3) / 0.5 = 1.4. The smallest axis value wins, and
            // near-zero components are skipped.
            double step = Double.POSITIVE_INFINITY;
            for (Direction.Axis axis : Direction.Axis.values()) {
                double component = direction.m_82507_(axis);
                double coordinate = hit.m_82450_().m_82507_(axis);
                double cell = hit.m_82425_().m_123304_(axis);
                if (Math.abs(component) > 1.0e-8d)
                    step = Math.min(step, ((component > 0.0d ? cell + 1.0d : cell)
                            - coordinate) / component);
            }
            // Moving at least 0.002 past the boundary starts the next cast outside the block just
            // hit, so that block is not found again.
            from = hit.m_82450_().m_82549_(direction.m_82490_(
                    Math.max(0.001d, step) + 0.001d));
            // A start point within the 0.01 bound of the target counts as a clear ray.
            if (from.m_82557_(target) < 0.01d) return true;
        }
        return false;
    }

    public static boolean tick(Actor actor) {
        if (!isFace(actor)) return false;
        Party party = Journey.get(actor.m_20194_()).parties.get(actor.getParty());
        // Without a party, the actor is left unposed but still claimed.
        if (party == null) return true;
        actor.m_21573_().m_26573_();
        actor.m_20242_(true);
        actor.m_20256_(Vec3.f_82478_);
        actor.m_146884_(position(party));
        actor.m_146922_(FACING);
        actor.f_20886_ = actor.f_20885_ = actor.f_20884_ = actor.f_20883_ = FACING;
        // Checks stop once appearances holds the sound's audio key; until then, members are tested
        // every 5 ticks.
        if (!party.appearances.contains("audio:" + SIGHTING_SOUND)
                && actor.f_19797_ % 5 == 0
                && Sessions.members(party).stream().anyMatch(
                player -> canSeeFace(player, party)))
            Audio.playOnce(party, Stage.WHITE_MAZE, SIGHTING_SOUND, SOUND_TICKS);
        return true;
    }

    private Window() {}
}
