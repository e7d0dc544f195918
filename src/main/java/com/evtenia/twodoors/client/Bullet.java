/*
 * Draws the splatter mesh once per party of actors in the backroom village, after entities render.
 * The mesh is built once, when the class loads, as patches grouped by the block behind them. Each
 * frame, the handler moves that mesh to the cell origin of the first qualifying actor of each
 * party. It drops groups whose support block has no collision, lights each group from one sample
 * block, and emits four vertices per patch into one batch that is flushed at the end.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.evtenia.twodoors.entity.Actor;
import com.evtenia.twodoors.world.Marks;
import com.evtenia.twodoors.world.Monster;
import com.evtenia.twodoors.world.Stage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Blood splatter decals drawn on the village walls, once per party of actors whose blood
 *  is visible. Groups whose support block has no collision shape are skipped. */
@Mod.EventBusSubscriber(modid = "twodoors", value = Dist.CLIENT)
public final class Bullet {
    private static final ResourceLocation SURFACE =
            new ResourceLocation("twodoors", "textures/entity/village_splatter.png");
    private static final RenderType SURFACE_TYPE = RenderType.m_110458_(SURFACE);
    /**
     * One quad of a mark: corners a to d in cell-local coordinates, the face normal, and the
     * texture rectangle from (u, v) to (U, V).
     */
    private record Patch(Vec3 a, Vec3 b, Vec3 c, Vec3 d, Vec3 normal, float u, float v,
            float U, float V) {}
    /**
     * The support block is checked for collision each frame; the light block is the one sampled to
     * light the whole group.
     */
    private record Surface(BlockPos support, BlockPos light) {}
    private record Group(Surface surface, List<Patch> patches) {}

    /**
     * Groups keep the order in which their surface was first seen while meshing.
     */
    private static final List<Group> MESH = mesh();

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Any other stage, no loaded level, or any dimension but the backroom village returns at
        // once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES
                || mc.f_91073_ == null
                || !mc.f_91073_.m_46472_().equals(Stage.BACKROOM_VILLAGE.dimension()))
            return;

        // Party ids already drawn this frame; add returns false for a repeat, so only the first
        // qualifying actor seen in each party places a copy.
        Set<UUID> parties = new HashSet<>();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // Records whether any buffer was requested, so the batch is ended only when something was
        // written.
        boolean drawn = false;
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof Actor actor) || !Monster.bloodVisible(actor)
                    || !parties.add(actor.getParty())) continue;
            Vec3 origin = Marks.cellOrigin(actor.m_20182_());
            // Skips a cell whose reference point, offset (-20, 67, 3) from the origin, is farther
            // than 96 blocks from the camera; 9216 is 96 squared, so the check stays on squared
            // distance.
            if (origin.m_82520_(-20, 67, 3).m_82557_(event.getCamera().m_90583_()) > 9216.)
                continue;
            PoseStack pose = event.getPoseStack();
            // The pushed pose is moved from the camera to the cell origin, so the mesh's
            // cell-local corners land in camera-relative space; it is popped after all groups.
            pose.m_85836_();
            Vec3 shift = origin.m_82546_(event.getCamera().m_90583_());
            pose.m_85837_(shift.f_82479_, shift.f_82480_, shift.f_82481_);
            VertexConsumer out = buffers.m_6299_(SURFACE_TYPE);
            drawn = true;
            // Only x and z of each group's blocks are offset by the origin; their y stays as
            // stored in the mesh.
            int ox = (int) origin.f_82479_;
            int oz = (int) origin.f_82481_;
            for (Group group : MESH) {
                BlockPos support = group.surface.support.m_7918_(ox, 0, oz);
                // If the support block's collision shape is empty, every patch of the group is
                // skipped.
                if (mc.f_91073_.m_8055_(support).m_60812_(mc.f_91073_, support)
                        .m_83281_())
                    continue;
                BlockPos sample = group.surface.light.m_7918_(ox, 0, oz);
                // One light value serves the whole group, taken from the light block's centre and
                // the level's light colour at that block.
                int light = Torch.packed(mc.f_91073_, Vec3.m_82512_(sample),
                        LevelRenderer.m_109541_(mc.f_91073_, sample));
                for (Patch face : group.patches) {
                    // a and d are the bottom corners and take the lower texture edge V, b and c
                    // the top and take v, because the mesh makes v grow downward.
                    vertex(out, pose, face.a, face, light, face.u, face.V);
                    vertex(out, pose, face.b, face, light, face.u, face.v);
                    vertex(out, pose, face.c, face, light, face.U, face.v);
                    vertex(out, pose, face.d, face, light, face.U, face.V);
                }
            }
            pose.m_85849_();
        }
        // Ends only this render type's batch, so the quads of every party are flushed together.
        if (drawn) buffers.m_109912_(SURFACE_TYPE);
    }

    /**
     * Writes one vertex: position through the pose matrix, a fixed grey tint of 0.68 at full
     * alpha, texture coordinates, no overlay, the packed light, and the patch normal through the
     * pose's normal matrix.
     */
    private static void vertex(VertexConsumer out, PoseStack pose, Vec3 p, Patch face,
            int light, float u, float v) {
        out.m_252986_(pose.m_85850_().m_252922_(), (float) p.f_82479_,
                (float) p.f_82480_, (float) p.f_82481_).m_85950_(.68F, .68F, .68F, 1)
                .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(pose.m_85850_().m_252943_(), (float) face.normal.f_82479_,
                        (float) face.normal.f_82480_, (float) face.normal.f_82481_)
                .m_5752_();
    }

    /** Tessellates each mark into a 16x16 grid of patches and groups the patches by the
     *  block just behind their centre (the support) and the block just in front of it
     *  (sampled for light). */
    private static List<Group> mesh() {
        ArrayList<Patch> result = new ArrayList<>();
        for (Marks.Mark mark : Marks.MARKS) {
            // Variant 4 narrows the half-width to 0.14 and variant 5 lowers the half-height to
            // 0.12; otherwise a mark spans 0.44 by 0.44.
            float halfX = mark.variant() == 4 ? .14F : .22F;
            float halfY = mark.variant() == 5 ? .12F : .22F;
            int divisions = 16;
            // With halfX 0.22, column 0 spans left -0.22 to right (0.125 - 1) * 0.22 = -0.1925.
            for (int y = 0; y < divisions; y++) for (int x = 0; x < divisions; x++) {
                float u = (float) x / divisions, v = (float) y / divisions;
                float U = (float) (x + 1) / divisions, V = (float) (y + 1) / divisions;
                float left = (u * 2 - 1) * halfX, right = (U * 2 - 1) * halfX;
                // Row 0 is the top: v = 0 gives top = +halfY, so texture v runs downward while
                // height runs upward.
                float bottom = (1 - V * 2) * halfY, top = (1 - v * 2) * halfY;
                result.add(new Patch(mark.point(left, bottom), mark.point(left, top),
                        mark.point(right, top), mark.point(right, bottom), mark.normal(),
                        u, v, U, V));
            }
        }
        var surfaces = new LinkedHashMap<Surface, List<Patch>>();
        for (Patch patch : result) {
            // The centre is the midpoint of opposite corners a and c.
            Vec3 centre = patch.a.m_82549_(patch.c).m_82490_(.5);
            // The support is taken 0.025 behind the surface and the light block 0.04 in front, so
            // a patch on a block face picks the block it lies on and the block it faces.
            Surface surface = new Surface(
                    BlockPos.m_274446_(centre.m_82546_(patch.normal.m_82490_(.025))),
                    BlockPos.m_274446_(centre.m_82549_(patch.normal.m_82490_(.04))));
            surfaces.computeIfAbsent(surface, key -> new ArrayList<>()).add(patch);
        }
        // Each patch list is copied to an unmodifiable list, and the resulting list of groups is
        // unmodifiable too.
        return surfaces.entrySet().stream()
                .map(e -> new Group(e.getKey(), List.copyOf(e.getValue()))).toList();
    }

    private Bullet() {}
}
