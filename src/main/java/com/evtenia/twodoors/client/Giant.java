/*
 * Builds a jointed figure for arena actors and emits it as shaded octagonal tubes. render picks a
 * pose row from POSES by the actor's figure and samples Strike for the current frame. It then
 * chains joint positions with along and down, up from the hip to the head and out to the feet and
 * hands. Each limb goes to tube, which pushes the pose stack, turns local +y onto the segment,
 * emits side and cap faces through point and face, and pops the stack again. Nothing is kept
 * between calls; all state comes from the constants and the actor.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.evtenia.twodoors.entity.Actor;
import com.evtenia.twodoors.world.Arena;
import com.evtenia.twodoors.world.Strike;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws the six arena giants as pale tubes in a unit figure that Scene has already scaled by the
 * figure's size. The striker bends and stretches its right arm out to the aimed target.
 */
final class Giant {
    /**
     * Every vertex samples this texture at uv 0.5, 0.5 and tints it with SKIN, so the figure is
     * one flat colour shaded only by its normals.
     */
    private static final ResourceLocation SURFACE =
            new ResourceLocation("minecraft", "textures/block/white_concrete.png");
    private static final float[] SKIN = {0.66F, 0.63F, 0.58F};
    /** Octagon corners in perimeter order, scaled by a section's x and z radii. */
    private static final float[][] RING = {
            {-0.72F, 1.0F}, {0.72F, 1.0F}, {1.0F, 0.72F}, {1.0F, -0.72F},
            {0.72F, -1.0F}, {-0.72F, -1.0F}, {-1.0F, -0.72F}, {-1.0F, 0.72F}
    };
    /**
     * Per Arena pose: hip height, torso lean, then thigh, calf, foot, upper arm and forearm angles,
     * all in degrees from straight down with forward positive. Pose 0 stands 2.24 tall, 1 sits on the
     * ground, 2 crouches and 3 kneels on its heels, each about 1.25 tall like the actor's box.
     */
    private static final float[][] POSES = {
            {1.05F, 0.0F, 0.0F, 0.0F, 90.0F, 4.0F, 8.0F},
            {0.07F, -8.0F, 90.0F, 90.0F, 180.0F, -35.0F, -45.0F},
            {0.35F, 40.0F, 110.0F, -5.0F, 85.0F, 60.0F, 30.0F},
            {0.30F, 35.0F, 65.0F, -90.0F, -90.0F, 20.0F, 60.0F}
    };
    /**
     * Segment lengths in the unscaled figure. In pose 0 the hip sits at 1.05, so thigh plus calf
     * (1.02) puts the ankle at 0.03. The chest is at 1.05 + 0.64 = 1.69, and the head ends 0.55
     * higher, at 2.24.
     */
    private static final float THIGH = 0.52F, CALF = 0.50F, UPPER = 0.42F, FORE = 0.42F, TORSO = 0.64F;
    /** Full strike bend in degrees, and how far above the target the hand rises before the sweep. */
    private static final float BEND = 35.0F, LIFT = 0.6F;

    static boolean render(
            final Actor actor,
            final float partial,
            final PoseStack pose,
            final MultiBufferSource buffers,
            final int light) {
        // Only the arena's giant_humanoid figures; the final white_giant keeps the proxy model.
        if (!Arena.isActor(actor)) {
            // false means nothing was drawn here.
            return false;
        }
        final var figure = Arena.figure(actor);
        // The pose index is clamped into the table, so 7 uses pose 3 and -2 uses pose 0.
        final var shape = POSES[Math.max(0, Math.min(POSES.length - 1, figure.pose()))];
        // Only the striker has a strike frame; -1 and frames from 32 on give the rest pose.
        final var frame = actor.getFreakityTicks() < 0 ? -1.0F : actor.getFreakityTicks() + partial;
        // bend() adds forward lean to the torso, and reach() blends the right arm toward the aim.
        // sweep lowers that aim from LIFT above the target at sweep 0 to the target itself at
        // sweep 1.
        final var strike = Strike.sample(frame);
        final var sweep = Strike.armSweep(frame);
        // Scene scaled the stack by this, so world distances are divided by it.
        final var scale = Mth.m_14036_(actor.getVisualScale(), 0.15F, 16.0F);
        // All tubes share this one buffer and texture.
        final var out = buffers.m_6299_(RenderType.m_110458_(SURFACE));

        // For example, pose 2 at full bend leans 40 + 35 = 75 degrees forward.
        final var lean = (float) Math.toRadians(shape[1] + strike.bend() * BEND);
        // Lean 0 gives straight up, (0, 1, 0); positive lean tips the torso toward +z.
        final var up = new Vector3f(0.0F, (float) Math.cos(lean), (float) Math.sin(lean));
        final var hip = new Vector3f(0.0F, shape[0], 0.0F);
        final var chest = along(hip, up, TORSO);
        // Torso tube from hip to chest, widest at the chest end.
        tube(out, pose, light, hip, chest, new float[] {0.0F, 0.17F, 0.11F},
                new float[] {0.5F, 0.19F, 0.11F}, new float[] {1.0F, 0.27F, 0.12F});
        // Neck and head follow the same lean axis, from 0.04 to 0.55 above the chest.
        tube(out, pose, light, along(chest, up, 0.04F), along(chest, up, 0.55F),
                new float[] {0.0F, 0.06F, 0.06F}, new float[] {0.2F, 0.08F, 0.08F},
                new float[] {0.4F, 0.17F, 0.18F}, new float[] {0.8F, 0.18F, 0.19F},
                new float[] {1.0F, 0.10F, 0.11F});
        // side -1 builds the right leg and arm at negative x, and side 1 builds the left.
        for (final var side : new int[] {-1, 1}) {
            // Hip joints sit 0.12 to either side at the hip's height.
            final var thigh = new Vector3f(side * 0.12F, hip.y, hip.z);
            final var knee = along(thigh, down(shape[2]), THIGH);
            final var ankle = along(knee, down(shape[3]), CALF);
            tube(out, pose, light, thigh, knee, new float[] {0.0F, 0.09F, 0.09F}, new float[] {1.0F, 0.065F, 0.065F});
            tube(out, pose, light, knee, ankle, new float[] {0.0F, 0.065F, 0.065F}, new float[] {1.0F, 0.045F, 0.045F});
            // The foot angle works like the others, so 90 in pose 0 points a 0.2-long foot
            // straight forward.
            tube(out, pose, light, ankle, along(ankle, down(shape[4]), 0.2F),
                    new float[] {0.0F, 0.05F, 0.04F}, new float[] {1.0F, 0.05F, 0.03F});

            // Shoulders take the chest's height and depth, so they follow the torso lean while
            // staying 0.26 out to the side.
            final var shoulder = new Vector3f(side * 0.26F, chest.y, chest.z);
            var elbow = along(shoulder, down(shape[5]), UPPER);
            var hand = along(elbow, down(shape[6]), FORE);
            // Only the right arm is aimed, and only while reach() is positive.
            if (side < 0 && strike.reach() > 0.0F) {
                // The right hand goes from rest to a point above the target, and the sweep brings
                // it down onto the target by impact. The body already faces the target, so it
                // lies straight ahead (+z) at the synced reach and height.
                final var aim = new Vector3f(0.0F,
                        (actor.getGiantTargetHeight() + LIFT * (1.0F - sweep)) / scale,
                        actor.getGiantReach() / scale);
                // Example: target height 2, reach 6, scale 2 and sweep 0 give an aim of (0, 1.3,
                // 3). A reach() of 0.5 then puts the hand halfway from rest to that point.
                hand = new Vector3f(hand).lerp(aim, strike.reach());
                // The elbow moves toward the midpoint of shoulder and hand by the same amount, so
                // at full reach the arm is a straight line.
                elbow = new Vector3f(elbow).lerp(new Vector3f(shoulder).add(hand).mul(0.5F), strike.reach());
            }
            tube(out, pose, light, shoulder, elbow, new float[] {0.0F, 0.07F, 0.07F}, new float[] {1.0F, 0.055F, 0.055F});
            tube(out, pose, light, elbow, hand, new float[] {0.0F, 0.055F, 0.055F}, new float[] {1.0F, 0.04F, 0.04F});
            // The fist continues the forearm's direction. When elbow and hand coincide there is no
            // direction to normalise, so the fist is left out.
            final var fist = new Vector3f(hand).sub(elbow);
            if (fist.lengthSquared() > 1.0E-10F) {
                tube(out, pose, light, hand, along(hand, fist.normalize(), 0.13F),
                        new float[] {0.0F, 0.045F, 0.03F}, new float[] {1.0F, 0.03F, 0.02F});
            }
        }
        return true;
    }

    /** Unit direction in the y-z plane, the given degrees forward of straight down. */
    private static Vector3f down(final float degrees) {
        // 0 degrees gives (0, -1, 0), 90 gives (0, 0, 1) and 180 gives (0, 1, 0).
        final var angle = (float) Math.toRadians(degrees);
        return new Vector3f(0.0F, (float) -Math.cos(angle), (float) Math.sin(angle));
    }

    private static Vector3f along(final Vector3f from, final Vector3f direction, final float length) {
        // Returns a new vector and leaves from and direction unchanged.
        return new Vector3f(direction).mul(length).add(from);
    }

    /**
     * A tube from a to b through sections {fraction of the length, x radius, z radius}, capped at
     * both ends. A segment shorter than 1e-5 is skipped because its direction cannot be normalised.
     */
    private static void tube(
            final VertexConsumer out,
            final PoseStack pose,
            final int light,
            final Vector3f a,
            final Vector3f b,
            final float[]... sections) {
        final var direction = new Vector3f(b).sub(a);
        final var length = direction.length();
        if (length < 1.0E-5F) {
            return;
        }
        // The push here and the pop at the end keep each tube's transform from carrying into the
        // next tube.
        pose.m_85836_();
        pose.m_252880_(a.x, a.y, a.z);
        // Local +y now runs from a to b, so sections are placed along y by their length fraction.
        // direction is normalised in place here.
        pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), direction.div(length)));
        // Each pair of neighbouring sections is joined by eight quads, one per octagon edge.
        for (var ring = 0; ring < sections.length - 1; ring++) {
            for (var edge = 0; edge < RING.length; edge++) {
                final var next = (edge + 1) % RING.length;
                face(out, pose, light, point(sections[ring], edge, length), point(sections[ring + 1], edge, length),
                        point(sections[ring + 1], next, length), point(sections[ring], next, length));
            }
        }
        for (final var end : new int[] {0, sections.length - 1}) {
            // The cap's centre lies on the axis at that section's height along the tube.
            final var center = new float[] {0.0F, sections[end][0] * length, 0.0F};
            for (var edge = 0; edge < RING.length; edge++) {
                final var first = point(sections[end], edge, length);
                final var second = point(sections[end], (edge + 1) % RING.length, length);
                // The caps wind opposite ways; each triangle goes out as a quad with its last
                // corner repeated.
                face(out, pose, light, center, end == 0 ? second : first, end == 0 ? first : second,
                        end == 0 ? first : second);
            }
        }
        pose.m_85849_();
    }

    private static float[] point(final float[] section, final int edge, final float length) {
        // Example: section {0.5, 0.19, 0.11}, length 0.64 and edge 0 give (-0.137, 0.32, 0.11).
        return new float[] {RING[edge][0] * section[1], section[0] * length, RING[edge][1] * section[2]};
    }

    private static void face(
            final VertexConsumer out,
            final PoseStack pose,
            final int light,
            final float[] a,
            final float[] b,
            final float[] c,
            final float[] d) {
        // A flat normal from the first three corners; the repeated fourth corner of a cap triangle
        // does not affect it.
        final var normal = new Vector3f(b[0] - a[0], b[1] - a[1], b[2] - a[2])
                .cross(c[0] - a[0], c[1] - a[1], c[2] - a[2]);
        // Faces with no area, such as those from zero-radius sections, produce no vertices.
        if (normal.lengthSquared() < 1.0E-12F) {
            return;
        }
        normal.normalize();
        // All four vertices share this normal, so the tubes look faceted.
        for (final var p : new float[][] {a, b, c, d}) {
            out.m_252986_(pose.m_85850_().m_252922_(), p[0], p[1], p[2])
                    .m_85950_(SKIN[0], SKIN[1], SKIN[2], 1.0F)
                    .m_7421_(0.5F, 0.5F)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(pose.m_85850_().m_252943_(), normal.x, normal.y, normal.z)
                    .m_5752_();
        }
    }

    private Giant() {}
}
