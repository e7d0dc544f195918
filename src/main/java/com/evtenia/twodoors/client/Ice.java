/*
 * After entities are drawn in the hub dimension each frame, finds visible portals to the
 * chair-maze dimension within 64 units of the camera whose door block is open. It then searches
 * the destination world from Loader for Doorman entities that are performing with scene ticks 12
 * to 38 and have a scene origin matching that portal. Each match is drawn in hub space in its
 * captured pose, through its Doorman renderer, while clipping to the portal is enabled.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evtenia.twodoors.engine.core.Loader;
import com.evtenia.twodoors.engine.core.render.Clipping;
import com.evtenia.twodoors.engine.core.render.context_management.Rendering;
import com.evtenia.twodoors.world.Capture;
import com.evtenia.twodoors.world.Prison;
import com.evtenia.twodoors.world.Stage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Render-only: draws the performing chair-maze doorman through the hub's open
// chair-maze door, clipped to the door's portal.
@Mod.EventBusSubscriber(modid = "twodoors", value = Dist.CLIENT)
public final class Ice {
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Only the after-entities stage is used, so the figure is drawn once per frame alongside
        // the other entities.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        // Skip while a portal view is being rendered.
        if (Rendering.isRendering()) return;
        if (mc.f_91073_ == null || !mc.f_91073_.m_46472_().equals(Stage.HUB.dimension())) return;
        if (!Loader.getIsInitialized()) return;

        for (Entity e : mc.f_91073_.m_104735_()) {
            if (!(e instanceof com.evtenia.twodoors.entity.Portal nearDoor) || !nearDoor.isVisible()) continue;
            if (!(nearDoor.targetStage.equals(Stage.CHAIR_MAZE.id)
                    && nearDoor.getDestDim().equals(Stage.CHAIR_MAZE.dimension()))) continue;
            // A squared distance above 4096 means the portal is more than 64 units from the
            // camera.
            if (nearDoor.m_20182_().m_82557_(event.getCamera().m_90583_()) > 64 * 64) continue;

            // Only while the hub door block is open.
            BlockState doorState = mc.f_91073_.m_8055_(nearDoor.doorPos);
            // A block at doorPos that is not a door also skips the portal.
            if (!(doorState.m_60734_() instanceof DoorBlock)
                    || !doorState.m_61143_(DoorBlock.f_52727_)) continue;

            ClientLevel loader = Loader.getWorld(nearDoor.getDestDim());
            for (Entity te : loader.m_104735_()) {
                if (!(te instanceof com.evtenia.twodoors.entity.Doorman npc)) continue;
                // Only a performing doorman that is not invisible and whose scene tick is from 12
                // up to 38 is drawn.
                if (!(Prison.performing(npc) && !npc.m_20145_()
                        && npc.getSceneTicks() >= 12 && npc.getSceneTicks() < 39)) continue;
                BlockPos o = npc.getSceneOrigin();
                // The scene origin, offset by +0.5 in x and -1.78 in z, must match the portal's
                // destination point within 0.01, which ties each doorman to the door it stands
                // behind.
                if (Math.abs((double) o.m_123341_() + 0.5 - nearDoor.getDestPos().f_82479_) > 1e-2) continue;
                if (Math.abs((double) o.m_123343_() - 1.78 - nearDoor.getDestPos().f_82481_) > 1e-2) continue;

                var renderer = mc.m_91290_().m_114382_(npc);
                // renderCapture is called in place of the normal entity render, so only entities
                // with this renderer type are drawn.
                if (!(renderer instanceof Doorman cig)) continue;

                // Map the captured pose into hub space, relative to the camera.
                Capture.Pose source = Capture.pose(0, npc.getSceneTicks() + event.getPartialTick());
                // The captured position is relative to the scene; adding the origin puts it in
                // chair-maze world space, and the portal's inverse transform carries it back into
                // hub space.
                Vec3 chairMazePos = nearDoor.inverseTransformPoint(source.position()
                        .m_82549_(Vec3.m_82528_(o)));
                Vec3 inside = chairMazePos.m_82546_(event.getCamera().m_90583_());
                PoseStack pose = event.getPoseStack();
                var buffers = mc.m_91269_().m_110104_();

                // Clip to the door's portal while drawing.
                buffers.m_109911_();
                Clipping.setupOuterClipping(pose, nearDoor);
                pose.m_85836_();
                // The finally block restores the pose stack and disables clipping even if
                // rendering throws.
                try {
                    pose.m_85837_(inside.f_82479_, inside.f_82480_, inside.f_82481_);
                    // The packed light comes from the renderer for the chair-maze entity at this
                    // partial tick.
                    cig.renderCapture(npc, event.getPartialTick(), pose, buffers,
                            cig.m_114505_(npc, event.getPartialTick()));
                    buffers.m_109911_();
                } finally {
                    pose.m_85849_();
                    Clipping.disableClipping();
                }
            }
        }
    }

    private Ice() {}
}
