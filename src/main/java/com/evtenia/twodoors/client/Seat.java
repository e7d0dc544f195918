/*
 * Draws the seat block entity. pose() builds the inputs for the world-side Seat.pose: a yaw, a
 * flag for whether the occupant is playing the "story_scan_stool" clip, and a tick count into the
 * scene. Seat.pose turns these into a lift and a rotation. The render method then draws the block
 * model with its facing set to north, raised by the lift and turned by the rotation about the
 * block's centre.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evtenia.twodoors.Cushion;
import com.evtenia.twodoors.Prop;
import com.evtenia.twodoors.entity.Doorman;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

/** Renders the seat's block model facing north, then lifted and rotated by its animation pose. */
public final class Seat implements BlockEntityRenderer<Cushion> {
    /** @param context created renderer context. */
    public Seat(BlockEntityRendererProvider.Context context) {
    }

    /** Faces the occupant's seat yaw, or the block's facing when empty; the story stool clip animates it. */
    public static com.evtenia.twodoors.world.Seat.Pose pose(Cushion seat, float partialTicks) {
        Doorman actor = seat.occupant();
        // The occupant's seat yaw wins. An empty seat takes its yaw from the block state's
        // Prop.f_54117_ value instead.
        float yaw = actor == null ? seat.m_58900_().m_61143_(Prop.f_54117_).m_122435_() : actor.getSeatYaw();
        boolean scan = actor != null && actor.getStoryClip().equals("story_scan_stool");
        // Negative scene ticks clamp to zero before the partial tick is added, so sceneTicks -3 at
        // partial 0.4 gives 0.4. An empty seat always gives 0.
        float ticks = actor == null ? 0F : Math.max(0, actor.getSceneTicks()) + partialTicks;
        return com.evtenia.twodoors.world.Seat.pose(scan, ticks, yaw);
    }

    @Override
    public void m_6922_(Cushion seat, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Facing is set to north so the model's own facing adds nothing to the rotation taken from
        // the pose.
        BlockState state = seat.m_58900_().m_61124_(Prop.f_54117_, Direction.NORTH);
        BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();
        com.evtenia.twodoors.world.Seat.Pose animation = pose(seat, partialTicks);
        // The push here is matched by the pop at the end of the method. Moving to the block
        // centre, rotating, then moving back turns the model about its middle rather than its
        // corner.
        pose.m_85836_();
        pose.m_85837_(0.5D, animation.lift(), 0.5D);
        pose.m_252781_(Axis.f_252436_.m_252977_(animation.rotation()));
        pose.m_85837_(-0.5D, 0.0D, -0.5D);
        dispatcher.m_110937_().renderModel(pose.m_85850_(), buffers.m_6299_(Sheets.m_110790_()), state,
                dispatcher.m_110910_(state), 1F, 1F, 1F, light, overlay, ModelData.EMPTY, RenderType.m_110463_());
        pose.m_85849_();
    }
}
