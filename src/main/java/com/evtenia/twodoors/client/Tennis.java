/*
 * Draws a racket from the model's right-hand joint after the pose has been rendered. render looks
 * the joint up through hand and computes a swing amount from the world Tennis jump phase. It
 * blends the racket's direction and length from a fixed ready pose toward the return point
 * RETURN_TIP. It then builds three perpendicular axes (along, facing, across) and emits the grip
 * as four quads and the head as sixteen rim quads plus a string fan, all through offset and quad.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.evtenia.twodoors.entity.Actor;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The racket a court player holds in its right hand. The court_ball actor draws the ball itself
 * (Ball), so only the racket is drawn here, from the hand joint of the pose just rendered.
 */
final class Tennis {
    private static final ResourceLocation WHITE =
            new ResourceLocation("minecraft", "textures/block/white_concrete.png");
    /**
     * RGB tints applied to the white texture for the grip, rim and strings.
     */
    private static final float[] GRIP = {0.05F, 0.04F, 0.04F};
    private static final float[] FRAME = {0.55F, 0.06F, 0.05F};
    private static final float[] STRINGS = {0.86F, 0.85F, 0.78F};
    /** Right-hand joints of the rigs in use: the Mixamo rig first, then the doorman-style rig. */
    private static final String[] HANDS = {"mixamorig:RightHand", "Hand.R"};
    /** Between strokes the racket points up, forward and out to the right. */
    private static final Vector3f READY = new Vector3f(-0.25F, 0.8F, 0.55F).normalize();
    /**
     * World-unit sizes: hand to head centre at rest and its range while striking, head half-length
     * and half-width, rim depth and grip half-thickness.
     */
    private static final float REST = 0.45F, NEAR = 0.2F, FAR = 0.65F, LENGTH = 0.16F, WIDTH = 0.125F,
            RIM = 0.012F, HANDLE = 0.016F;

    static void render(Model model, PoseStack stack, MultiBufferSource buffers, int light, Actor entity,
                       float phase) {
        Vector3f hand = hand(model);
        // A model with none of the HANDS joints gets no racket.
        if (hand == null) return;
        // jointPosition is in the frame Scene scaled by the actor's size, so world sizes are divided.
        float unit = 1.0F / Mth.m_14036_(entity.getVisualScale(), 0.15F, 16.0F);
        // The swing peaks at phase 8, when the ball reaches this player's end; 0 outside the jump.
        float swing = com.evtenia.twodoors.world.Tennis.jumping(phase)
                ? (float) Math.sin(Math.PI * phase / com.evtenia.twodoors.world.Tennis.JUMP_TICKS) : 0.0F;
        // The return point in the player's frame at the peak of the jump (phase 8); the ball's
        // centre then sits one ball radius in front of it.
        Vec3 tip = com.evtenia.twodoors.world.Tennis.RETURN_TIP;
        // The vector from the hand to the return point in the scaled frame; the tip is scaled
        // because it is given in world units.
        Vector3f aim = new Vector3f((float) tip.f_82479_, (float) tip.f_82480_, (float) tip.f_82481_).mul(unit).sub(hand);
        // The distance is converted back to world units so it can be compared with NEAR and FAR.
        float distance = aim.length() / unit;
        // If the hand is already on the return point there is no direction, so READY is used
        // instead.
        if (distance > 1.0E-4F) aim.normalize(); else aim.set(READY);
        // swing 0 keeps the ready direction, and swing 1 points straight at the return point.
        Vector3f along = new Vector3f(READY).lerp(aim, swing).normalize();
        // At the peak the head centre lands on the return point whenever the hand is within reach.
        float reach = Mth.m_14179_(swing, REST, Mth.m_14036_(distance, NEAR, FAR)) * unit;
        Vector3f centre = new Vector3f(along).mul(reach).add(hand);
        // The strings face the net (+z) as far as the racket's direction allows.
        Vector3f facing = new Vector3f(0.0F, 0.0F, 1.0F).sub(new Vector3f(along).mul(along.z));
        if (facing.lengthSquared() < 1.0E-6F) facing.set(1.0F, 0.0F, 0.0F);
        facing.normalize();
        // across lies in the head's plane and sets its width.
        Vector3f across = new Vector3f(along).cross(facing).normalize();
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(WHITE));

        // Grip: a square bar from just below the hand to the throat of the head.
        Vector3f butt = new Vector3f(along).mul(-0.08F * unit).add(hand);
        // The throat is where the oval head meets the handle, LENGTH back from the centre.
        Vector3f throat = new Vector3f(along).mul(-LENGTH * unit).add(centre);
        // Each pass draws one side of the bar: even i faces ±across and odd i faces ±facing, with
        // i 2 and 3 on the negative sides.
        for (int i = 0; i < 4; i++) {
            Vector3f side = i % 2 == 0 ? across : facing, next = i % 2 == 0 ? facing : across;
            float sign = i < 2 ? 1.0F : -1.0F, r = HANDLE * unit;
            Vector3f a = offset(butt, side, sign * r, next, sign * r), b = offset(throat, side, sign * r, next, sign * r);
            Vector3f c = offset(throat, side, sign * r, next, -sign * r), d = offset(butt, side, sign * r, next, -sign * r);
            quad(out, stack, light, a, b, c, d, new Vector3f(side).mul(sign), GRIP);
        }
        // Head: an oval rim band and a filled string bed, in 16 segments.
        Vector3f depth = new Vector3f(facing).mul(RIM * unit);
        for (int i = 0; i < 16; i++) {
            // Steps of pi/8, so 16 segments close the oval.
            double t0 = i * Math.PI / 8.0, t1 = (i + 1) * Math.PI / 8.0;
            Vector3f p0 = offset(centre, along, (float) Math.cos(t0) * LENGTH * unit, across, (float) Math.sin(t0) * WIDTH * unit);
            Vector3f p1 = offset(centre, along, (float) Math.cos(t1) * LENGTH * unit, across, (float) Math.sin(t1) * WIDTH * unit);
            // The outward normal is taken at the segment's middle angle, in unit-circle terms
            // rather than scaled by the oval's radii.
            Vector3f normal = offset(new Vector3f(), along, (float) Math.cos(t0 + Math.PI / 16.0), across,
                    (float) Math.sin(t0 + Math.PI / 16.0));
            quad(out, stack, light, p0.sub(depth, new Vector3f()), p1.sub(depth, new Vector3f()),
                    p1.add(depth, new Vector3f()), p0.add(depth, new Vector3f()), normal.normalize(), FRAME);
            // The string bed is a fan from the centre; p1 is repeated so each triangle fits a
            // quad.
            quad(out, stack, light, centre, p0, p1, p1, facing, STRINGS);
        }
    }

    /** Position of the first right-hand joint the model has, or null when it has none. */
    private static Vector3f hand(Model model) {
        // A joint name the model lacks is expected to raise IllegalArgumentException, and the loop
        // then moves on to the next name.
        for (String name : HANDS) {
            try {
                return model.jointPosition(name);
            } catch (IllegalArgumentException missing) {
                // Try the next rig's name.
            }
        }
        return null;
    }

    private static Vector3f offset(Vector3f from, Vector3f first, float a, Vector3f second, float b) {
        // Returns from + first*a + second*b as a new vector; none of the inputs change.
        return new Vector3f(first).mul(a).add(from).add(second.x * b, second.y * b, second.z * b);
    }

    private static void quad(VertexConsumer out, PoseStack stack, int light, Vector3f a, Vector3f b, Vector3f c,
                             Vector3f d, Vector3f normal, float[] colour) {
        // Every vertex gets the same colour, normal and central uv, so each quad is flat shaded.
        for (Vector3f p : new Vector3f[] {a, b, c, d}) {
            out.m_252986_(stack.m_85850_().m_252922_(), p.x, p.y, p.z).m_85950_(colour[0], colour[1], colour[2], 1.0F)
                    .m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                    .m_252939_(stack.m_85850_().m_252943_(), normal.x, normal.y, normal.z).m_5752_();
        }
    }

    private Tennis() {}
}
