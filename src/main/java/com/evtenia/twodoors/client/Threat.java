/*
 * Draws the figure of actors whose slot is "invisible_watcher" as a solid black body built from
 * lofted cross-sections. render computes walk, breathing and head-turn offsets from the entity,
 * then builds torso, neck, head, legs, feet, arms and hands through limb and loft, which share one
 * vertex consumer and the pose stack. loft joins consecutive elliptical sections with eight-sided
 * tubes and caps their ends, point places ring corners, and face writes each four-vertex face with
 * a flat normal. Every push on the pose stack is matched by a pop before render returns.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.evtenia.twodoors.entity.Actor;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class Threat {
    private static final ResourceLocation SURFACE =
            new ResourceLocation("minecraft", "textures/block/black_concrete.png");
    /**
     * Unit octagon corners in the x–z plane: a square with its corners cut at 0.72, scaled per
     * section by its two radii.
     */
    private static final float[][] RING = {
            {-0.72F, 1.0F},
            {0.72F, 1.0F},
            {1.0F, 0.72F},
            {1.0F, -0.72F},
            {0.72F, -1.0F},
            {-0.72F, -1.0F},
            {-1.0F, -0.72F},
            {-1.0F, 0.72F}
    };

    /**
     * Also used by Surface to keep these actors from reflecting.
     */
    static boolean matches(final Actor entity) {
        return entity.getSlot().equals("invisible_watcher");
    }

    static boolean render(
            final Actor entity,
            final float partial,
            final PoseStack pose,
            final MultiBufferSource buffers) {
        // Returns false without drawing anything for other actors, so the caller learns whether
        // this figure was drawn.
        if (!matches(entity)) {
            return false;
        }
        final var out = buffers.m_6299_(RenderType.m_110458_(SURFACE));
        // Walk speed is scaled by 3 and clamped to 0..1 (0.2 gives 0.6) and scales every gait
        // offset. phase is the walk position slowed by 0.85 and drives the swing.
        final var speed = Mth.m_14036_(entity.f_267362_.m_267711_(partial) * 3.0F, 0.0F, 1.0F);
        final var phase = entity.f_267362_.m_267590_(partial) * 0.85F;
        // A breathing bob of at most 0.004 with a period of about 2π/0.055 ≈ 114 ticks, added to
        // the torso, neck, head and arm heights.
        final var breath = (float) Math.sin((entity.f_19797_ + partial) * 0.055F) * 0.004F;
        final var sway = (float) Math.sin(phase) * speed * 0.018F;
        // The hips rise by up to 0.012 at full speed, twice per stride, because the absolute value
        // of cos is used.
        final var hipY = 0.91F + (float) Math.abs(Math.cos(phase)) * 0.012F * speed;
        final var shoulderY = 1.49F + breath;

        // Each section is {x, y, z, radius along x, radius along z}; the torso runs from below the
        // hips to just above the shoulders.
        loft(out, pose, new float[][] {
                new float[] {0.0F, hipY - 0.09F, 0.0F, 0.105F, 0.075F},
                new float[] {0.0F, hipY + 0.08F, 0.015F, 0.125F, 0.08F},
                new float[] {sway, 1.28F + breath, 0.055F, 0.165F, 0.092F},
                new float[] {sway, shoulderY, 0.075F, 0.222F, 0.105F},
                new float[] {sway, shoulderY + 0.025F, 0.075F, 0.155F, 0.085F}
        });

        limb(out, pose, sway, shoulderY, 0.075F, sway, 1.68F + breath, 0.115F, 0.057F, 0.052F);
        // The head is drawn in its own pose frame at the top of the neck, which is popped again
        // before the limbs so its rotations don't carry into them.
        pose.m_85836_();
        pose.m_252880_(sway, 1.80F + breath, 0.115F);
        // Head yaw minus body yaw, each interpolated by partial and wrapped to ±180, is clamped to
        // ±40 and scaled by 0.45, so the head turns at most 18 degrees.
        final var head = Mth.m_14177_(Mth.m_14189_(partial, entity.f_20886_, entity.f_20885_) -
                Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_));
        pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14036_(head, -40.0F, 40.0F) * 0.45F));
        pose.m_252781_(Axis.f_252403_.m_252961_(0.035F + (float) Math.sin(phase) * speed * 0.025F));
        loft(out, pose, new float[][] {
                new float[] {0.0F, -0.16F, 0.0F, 0.071F, 0.066F},
                new float[] {0.0F, -0.10F, 0.015F, 0.119F, 0.091F},
                new float[] {0.0F, 0.12F, 0.003F, 0.137F, 0.102F},
                new float[] {0.0F, 0.19F, -0.008F, 0.105F, 0.077F}
        });
        pose.m_85849_();

        // side -1 and 1 draw the two legs and arms. The π offset puts the sides in opposite phase,
        // so one steps forward while the other goes back.
        for (final var side : new int[] {-1, 1}) {
            final var stride = (float) Math.sin(phase + (side < 0 ? Math.PI : 0.0)) * speed;
            // Only a forward stride lifts the foot, by up to 0.13. For example, at speed 1 and
            // stride 1 the ankle moves to z 0.25, the knee height is (0.91 + 0.075 + 0.13) / 2 =
            // 0.5575 with the hips at 0.91, and the knee sits at z 0.19.
            final var lift = Math.max(0.0F, stride) * 0.13F;
            final var ankleZ = stride * 0.25F;
            final var kneeY = (hipY + 0.075F + lift) * 0.5F;
            final var kneeZ = ankleZ * 0.5F + 0.065F;
            limb(out, pose, side * 0.09F, hipY, 0.0F,
                    side * 0.105F, kneeY, kneeZ, 0.072F, 0.051F);
            limb(out, pose, side * 0.105F, kneeY, kneeZ,
                    side * 0.105F, 0.075F + lift, ankleZ, 0.052F, 0.033F);
            loft(out, pose, new float[][] {
                    new float[] {side * 0.105F, 0.005F + lift, ankleZ + 0.045F, 0.052F, 0.105F},
                    new float[] {side * 0.105F, 0.085F + lift, ankleZ + 0.010F, 0.045F, 0.075F}
            });

            final var shoulderX = sway + side * 0.217F;
            // Arms move against the leg on the same side: stride 1 pulls the wrist back from z
            // 0.095 to -0.065.
            final var elbowX = sway + side * (0.277F + stride * 0.008F);
            final var elbowZ = 0.045F - stride * 0.085F;
            final var wristX = sway + side * 0.253F;
            final var wristZ = 0.095F - stride * 0.160F;
            limb(out, pose, shoulderX, shoulderY - 0.015F, 0.072F,
                    elbowX, 0.97F + breath, elbowZ, 0.064F, 0.044F);
            limb(out, pose, elbowX, 0.97F + breath, elbowZ,
                    wristX, 0.46F + breath, wristZ, 0.043F, 0.028F);
            loft(out, pose, new float[][] {
                    new float[] {wristX, 0.33F + breath, wristZ + 0.006F, 0.029F, 0.026F},
                    new float[] {wristX, 0.42F + breath, wristZ, 0.045F, 0.032F},
                    new float[] {wristX, 0.48F + breath, wristZ, 0.028F, 0.027F}
            });
        }
        return true;
    }

    /**
     * Draws a tapered tube from a to b. The frame is moved to a and +Y is rotated onto the
     * direction, so the tube is a two-section loft along local y with the segment's length.
     */
    private static void limb(
            final VertexConsumer out,
            final PoseStack pose,
            final float ax,
            final float ay,
            final float az,
            final float bx,
            final float by,
            final float bz,
            final float startRadius,
            final float endRadius) {
        final var direction = new Vector3f(bx - ax, by - ay, bz - az);
        final var length = direction.length();
        // Near-zero segments are skipped because their direction could not be normalised for the
        // rotation.
        if (length < 1.0E-5F) {
            return;
        }
        pose.m_85836_();
        pose.m_252880_(ax, ay, az);
        pose.m_252781_(new Quaternionf().rotationTo(
                new Vector3f(0.0F, 1.0F, 0.0F), direction.div(length)));
        loft(out, pose, new float[][] {
                new float[] {0.0F, 0.0F, 0.0F, startRadius, startRadius},
                new float[] {0.0F, length, 0.0F, endRadius, endRadius}
        });
        pose.m_85849_();
    }

    private static void loft(
            final VertexConsumer out, final PoseStack pose, final float[][] sections) {
        // Side walls: for each pair of neighbouring sections, every octagon edge becomes a quad
        // joining the same corners on both rings.
        for (var ring = 0; ring < sections.length - 1; ring++) {
            for (var edge = 0; edge < RING.length; edge++) {
                final var next = (edge + 1) % RING.length;
                face(out, pose,
                        point(sections[ring], edge),
                        point(sections[ring + 1], edge),
                        point(sections[ring + 1], next),
                        point(sections[ring], next));
            }
        }
        // Caps close the first and last sections as fans from the centre, and the corner order is
        // swapped between the two ends so the caps wind opposite ways. Each triangle is sent as a
        // quad with its last corner repeated, because face always writes four vertices.
        for (final var end : new int[] {0, sections.length - 1}) {
            final var section = sections[end];
            final var center = new float[] {section[0], section[1], section[2]};
            for (var edge = 0; edge < RING.length; edge++) {
                final var a = point(section, edge);
                final var b = point(section, (edge + 1) % RING.length);
                final var second = end == 0 ? b : a;
                final var third = end == 0 ? a : b;
                face(out, pose, center, second, third, third);
            }
        }
    }

    /**
     * Places one ring corner at the section's height, offset from its centre by the ring point
     * times the x and z radii.
     */
    private static float[] point(final float[] section, final int edge) {
        return new float[] {
                section[0] + RING[edge][0] * section[3],
                section[1],
                section[2] + RING[edge][1] * section[4]
        };
    }

    private static void face(
            final VertexConsumer out,
            final PoseStack pose,
            final float[] a,
            final float[] b,
            final float[] c,
            final float[] d) {
        // The flat normal comes from the first three corners. Collinear or coincident corners give
        // a near-zero cross product, and the face is then dropped instead of normalised.
        final var normal = new Vector3f(b[0] - a[0], b[1] - a[1], b[2] - a[2])
                .cross(c[0] - a[0], c[1] - a[1], c[2] - a[2]);
        if (normal.lengthSquared() < 1.0E-12F) {
            return;
        }
        normal.normalize();
        // Every vertex uses the current pose and normal matrices, black opaque colour and the
        // texture's centre, so the face shows as flat black.
        for (final var point : new float[][] {a, b, c, d}) {
            out.m_252986_(
                            pose.m_85850_().m_252922_(),
                            point[0], point[1], point[2])
                    .m_85950_(0.0F, 0.0F, 0.0F, 1.0F)
                    .m_7421_(0.5F, 0.5F)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880)
                    .m_252939_(pose.m_85850_().m_252943_(), normal.x, normal.y, normal.z)
                    .m_5752_();
        }
    }

    private Threat() {}
}
