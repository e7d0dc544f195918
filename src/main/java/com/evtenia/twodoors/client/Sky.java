/*
 * Builds a pale figure once, when the class loads, from tube meshes, and draws it on each render
 * call by nesting pose transforms. Static profile tables become rings of points through loft,
 * which makes elliptical cross-sections along Y, or curve, which makes circular tubes along a
 * polyline. surface then turns those rings into quad vertices with normals from central
 * differences. render scales everything by 9 and repeats one set of calls for side -1 and 1,
 * placing segments with limb, blobs with joint, and hands with nested transforms. Three animation
 * values derived from the tick drive the hands' reach and spread and the claws' fade-in.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

final class Sky {
    /**
     * Flat vertex stream with four vertices per quad and six floats per vertex (position then
     * normal), written by surface and read by draw.
     */
    private record Mesh(float[] vertices) {}

    private static final float[] PALE = {0.84F, 0.92F, 1.0F};
    private static final float[] NAIL = {0.24F, 0.26F, 0.33F};
    /**
     * Rows are {y, half-width, half-depth, forward offset}, and the near-zero widths at both ends
     * close the tube to points. With 4 samples per gap this gives 17 * 4 + 1 = 69 rings of 32
     * points, which is 68 * 32 = 2176 quads.
     */
    private static final Mesh BODY = loft(new float[][]{
            {1.15F, 0.01F, 0.01F, 0.0F}, {1.22F, 0.13F, 0.105F, 0.0F},
            {1.35F, 0.19F, 0.14F, 0.0F}, {1.52F, 0.15F, 0.12F, 0.0F},
            {1.74F, 0.205F, 0.145F, 0.0F}, {1.98F, 0.285F, 0.18F, 0.0F},
            {2.18F, 0.35F, 0.19F, 0.0F}, {2.30F, 0.39F, 0.17F, 0.0F},
            {2.41F, 0.23F, 0.125F, 0.0F}, {2.50F, 0.12F, 0.10F, 0.0F},
            {2.59F, 0.13F, 0.115F, 0.01F}, {2.66F, 0.24F, 0.16F, 0.035F},
            {2.81F, 0.35F, 0.22F, 0.025F}, {3.03F, 0.41F, 0.255F, 0.012F},
            {3.24F, 0.395F, 0.26F, 0.0F}, {3.41F, 0.29F, 0.215F, 0.0F},
            {3.50F, 0.14F, 0.12F, 0.0F}, {3.53F, 0.001F, 0.001F, 0.0F}
    }, 32, 4, true);
    /**
     * UPPER and LOWER span y 0 to 1 so that limb can stretch them to the exact segment length.
     * Their widths near 1 become real radii once limb scales x and z by its radius argument.
     */
    private static final Mesh UPPER = loft(new float[][]{
            {0F, 0.75F, 0.73F, 0F}, {0.12F, 1.18F, 1.10F, 0F},
            {0.38F, 1.10F, 0.96F, 0.04F}, {0.70F, 0.85F, 0.82F, 0.03F},
            {0.94F, 0.70F, 0.73F, 0F}, {1F, 0.64F, 0.66F, 0F}
    }, 16, 3, false);
    private static final Mesh LOWER = loft(new float[][]{
            {0F, 0.78F, 0.80F, 0F}, {0.20F, 1.00F, 0.95F, 0.03F},
            {0.40F, 0.87F, 0.80F, 0.02F}, {0.72F, 0.60F, 0.58F, 0F},
            {1F, 0.45F, 0.47F, 0F}
    }, 16, 3, false);
    /**
     * Drawn at its own size rather than through limb, rising 0.32 along Y from the hand point;
     * fingers attach near its top at y 0.24 or 0.25.
     */
    private static final Mesh PALM = loft(new float[][]{
            {0F, 0.046F, 0.035F, 0F}, {0.06F, 0.074F, 0.044F, 0F},
            {0.14F, 0.115F, 0.054F, 0.010F}, {0.23F, 0.122F, 0.043F, 0.017F},
            {0.29F, 0.090F, 0.033F, 0.017F}, {0.32F, 0.025F, 0.020F, 0.015F}
    }, 20, 3, false);
    /**
     * Near-unit ellipsoid from y -1 to 1, which joint scales per axis into small blobs where
     * segments meet.
     */
    private static final Mesh JOINT = loft(new float[][]{
            {-1F, 0.001F, 0.001F, 0F}, {-0.87F, 0.50F, 0.50F, 0F}, {-0.50F, 0.866F, 0.866F, 0F},
            {0F, 1F, 1F, 0F}, {0.50F, 0.866F, 0.866F, 0F}, {0.87F, 0.50F, 0.50F, 0F},
            {1F, 0.001F, 0.001F, 0F}
    }, 20, 3, false);
    /**
     * Curve rows are {x, y, z, radius}: the centreline bends toward +Z as it rises, and the radius
     * tapers almost to nothing at the tip.
     */
    private static final Mesh FINGER = curve(new float[][]{
            {0F, 0F, 0F, 0.029F}, {0.00F, 0.10F, 0.012F, 0.031F},
            {0.00F, 0.23F, 0.010F, 0.024F}, {0.00F, 0.33F, 0.055F, 0.022F},
            {0.00F, 0.42F, 0.090F, 0.012F}, {0.00F, 0.45F, 0.100F, 0.002F}
    }, 12);
    /**
     * Longer and thicker at the base than FINGER, and it curls further toward +Z (tip z 0.23
     * against 0.10).
     */
    private static final Mesh CLAW = curve(new float[][]{
            {0F, 0F, 0F, 0.052F}, {0.00F, 0.13F, 0.010F, 0.062F},
            {0.00F, 0.29F, 0.050F, 0.050F}, {0.00F, 0.45F, 0.090F, 0.034F},
            {0.00F, 0.58F, 0.150F, 0.015F}, {0.00F, 0.64F, 0.230F, 0.001F}
    }, 16);

    /**
     * Every motion is computed from animationTick alone and the meshes never change, so any tick,
     * including a fractional one, gives the same frame each time it is drawn.
     */
    static void render(VertexConsumer buffer, PoseStack pose, float animationTick) {
        // swipe runs from 0 to 1 between ticks 75 and 158, and appear does the same between ticks
        // 35 and 110. breathing is a sine of amplitude 0.009 with a period of about 2π / 0.026 ≈
        // 242 ticks.
        float swipe = smooth(animationTick, 75F, 158F);
        float appear = smooth(animationTick, 35F, 110F);
        float breathing = (float) Math.sin(animationTick * 0.026F) * 0.009F;

        // Opens the outer transform level that the m_85849_ after the loop closes, so the caller's
        // pose comes back unchanged.
        pose.m_85836_();
        pose.m_85841_(9F, 9F, 9F);
        draw(BODY, buffer, pose, PALE, 1F);
        // Every x coordinate is multiplied by side and z rotations flip sign with it, so the two
        // passes mirror each other across x = 0.
        for (int side : new int[]{-1, 1}) {
            // Two-segment chain from (±0.13, 1.32, 0) down to (±0.28, 0.10, 0.035). The middle
            // joint covers the seam, and the last one sits forward and is stretched to 0.19 in z.
            limb(UPPER, buffer, pose, side * 0.13F, 1.32F, 0F, side * 0.24F, 0.74F, 0.035F, 0.1F, PALE);
            joint(buffer, pose, side * 0.24F, 0.74F, 0.035F, 0.066F, 0.079F, 0.071F, PALE);
            limb(LOWER, buffer, pose, side * 0.24F, 0.73F, 0.035F, side * 0.28F, 0.10F, 0.035F, 0.085F, PALE);
            joint(buffer, pose, side * 0.28F, 0.07F, 0.12F, 0.078F, 0.075F, 0.190F, PALE);

            // As appear goes from 0 to 1, the back hand target moves out from x = ±0.88 to ±0.97.
            // The side term places the +1 hand 0.22 higher than the -1 hand.
            float backTargetX = side * (0.88F + appear * 0.09F);
            float backTargetY = 2.55F + side * 0.11F + breathing;
            float backTargetZ = 0.06F;
            limb(UPPER, buffer, pose, side * 0.34F, 2.31F, 0F, side * 0.73F, 1.99F, backTargetZ, 0.084F, PALE);
            joint(buffer, pose, side * 0.73F, 1.99F, backTargetZ, 0.061F, 0.070F, 0.066F, PALE);
            limb(LOWER, buffer, pose, side * 0.73F, 1.99F, backTargetZ, backTargetX, backTargetY, 0.150F, 0.088F, PALE);
            // Opens a level for the hand, so the palm and fingers are placed relative to the exact
            // point where the lower segment ends.
            pose.m_85836_();
            pose.m_252880_(backTargetX, backTargetY, 0.150F);
            pose.m_252781_(new Quaternionf().rotationZ(-side * 0.14F));
            draw(PALM, buffer, pose, PALE, 1F);
            for (int finger = 0; finger < 4; finger++) {
                pose.m_85836_();
                // Four fingers 0.059 apart span x -0.0885 to 0.0885, fanned by 0.225, 0.075,
                // -0.075 and -0.225 radians. The two outer fingers are shortened to 0.72 and 0.79
                // of full length.
                pose.m_252880_((finger - 1.5F) * 0.059F, 0.240F, 0.015F);
                pose.m_252781_(new Quaternionf().rotationZ((1.5F - finger) * 0.15F));
                pose.m_85841_(1F, finger == 0 ? 0.72F : finger == 3 ? 0.79F : 1F, 1F);
                draw(FINGER, buffer, pose, PALE, 1F);
                pose.m_85849_();
            }
            // A fifth, shorter finger sits lower on the palm and is turned 0.83 radians away from
            // the centre line on the hand's own side.
            pose.m_85836_();
            pose.m_252880_(side * 0.080F, 0.100F, 0.025F);
            pose.m_252781_(new Quaternionf().rotationZ(-side * 0.83F));
            pose.m_85841_(1F, 0.64F, 1F);
            draw(FINGER, buffer, pose, PALE, 1F);
            pose.m_85849_();
            pose.m_85849_();

            float armX = side * 0.470F;
            float armY = 2.35F + breathing;
            // Over the swipe, armZ carries the front hand from z 0.24 to 0.24 + 1.15 = 1.39, while
            // the palm pitch goes from 0.24 to -0.08 radians.
            float armZ = 0.240F + swipe * 1.15F;
            limb(UPPER, buffer, pose, side * 0.25F, 2.09F, -0.02F, side * 0.57F, 1.91F, 0.28F, 0.078F, PALE);
            joint(buffer, pose, side * 0.57F, 1.91F, 0.28F, 0.060F, 0.070F, 0.062F, PALE);
            limb(LOWER, buffer, pose, side * 0.57F, 1.91F, 0.28F, armX, armY, armZ, 0.082F, PALE);
            pose.m_85836_();
            pose.m_252880_(armX, armY, armZ);
            pose.m_252781_(new Quaternionf().rotationX(0.24F - swipe * 0.32F));
            draw(PALM, buffer, pose, PALE, 1F);
            // Claws sit at x -0.08, 0 and 0.08. The outer two spread by ±(0.40 + 0.16 * swipe)
            // radians, reaching ±0.56 at the end of the swipe, and all three curl further forward
            // as swipe grows.
            for (int finger = 0; finger < 3; finger++) {
                pose.m_85836_();
                pose.m_252880_((finger - 1) * 0.080F, 0.250F, 0.020F);
                pose.m_252781_(
                        new Quaternionf().rotationZ(-(finger - 1) * (0.40F + swipe * 0.16F)).rotateX(0.24F + swipe * 0.38F));
                pose.m_85841_(1F, finger == 1 ? 1.13F : 0.95F, 1F);
                // Claw alpha fades in between ticks 70 and 100. Before tick 70 it is 0, so draw
                // skips them, and at tick 85 it is exactly 0.5.
                draw(CLAW, buffer, pose, NAIL, smooth(animationTick, 70F, 100F));
                pose.m_85849_();
            }
            pose.m_85849_();
        }
        pose.m_85849_();
    }

    /**
     * Draws JOINT centred at (x, y, z) with a separate radius per axis, then restores the pose
     * level so calls can follow one another.
     */
    private static void joint(VertexConsumer buffer, PoseStack pose,
            float x, float y, float z, float scaleX, float scaleY, float scaleZ, float[] color) {
        pose.m_85836_();
        pose.m_252880_(x, y, z);
        pose.m_85841_(scaleX, scaleY, scaleZ);
        draw(JOINT, buffer, pose, color, 1F);
        pose.m_85849_();
    }

    /**
     * For side 1, with start (0.13, 1.32, 0) and end (0.24, 0.74, 0.035), the length is √(0.0121 +
     * 0.3364 + 0.0012) ≈ 0.591, so the mesh's last ring lands exactly on end. start and end must
     * differ, because the direction is divided by length.
     */
    private static void limb(Mesh mesh, VertexConsumer buffer, PoseStack pose,
            float startX, float startY, float startZ, float endX, float endY, float endZ,
            float radius, float[] color) {
        float x = endX - startX;
        float y = endY - startY;
        float z = endZ - startZ;
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        pose.m_85836_();
        pose.m_252880_(startX, startY, startZ);
        // Align the mesh's +Y axis with the segment, then stretch it to the segment length.
        pose.m_252781_(new Quaternionf().rotationTo(0F, 1F, 0F, x / length, y / length, z / length));
        pose.m_85841_(radius, length, radius);
        draw(mesh, buffer, pose, color, 1F);
        pose.m_85849_();
    }

    /**
     * Sends each stored vertex through the current pose's position and normal matrices, using one
     * flat colour and alpha and the same texture coordinate 0.5, 0.5 for every vertex.
     */
    private static void draw(Mesh mesh, VertexConsumer buffer, PoseStack pose, float[] color, float alpha) {
        // A fully faded mesh writes no vertices at all.
        if (alpha <= 0.001F) {
            return;
        }
        float[] vertices = mesh.vertices;
        // Each vertex is stored as position (3 floats) followed by normal (3 floats).
        for (int index = 0; index < vertices.length; index += 6) {
            buffer.m_252986_(pose.m_85850_().m_252922_(), vertices[index], vertices[index + 1], vertices[index + 2])
                    .m_85950_(color[0], color[1], color[2], alpha)
                    .m_7421_(0.5F, 0.5F)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(0x00F000F0)
                    .m_252939_(pose.m_85850_().m_252943_(), vertices[index + 3], vertices[index + 4], vertices[index + 5])
                    .m_5752_();
        }
    }

    /**
     * Smoothstep: t is the fraction of the way from start to end, kept between the bounds 0 and 1,
     * then eased as 3t² - 2t³. For value 92.5 from 75 to 158, t = 17.5 / 83 ≈ 0.211 and the result
     * is about 0.115.
     */
    private static float smooth(float value, float start, float end) {
        float t = Mth.m_14036_((value - start) / (end - start), 0F, 1F);
        return t * t * (3F - 2F * t);
    }

    /**
     * Samples each gap between rows samples times, plus one closing ring. y is interpolated
     * linearly and the shape fields through profile, so the outline curves smoothly through the
     * rows. Rows need strictly increasing y.
     */
    private static Mesh loft(float[][] profile, int sides, int samples, boolean sagittalMuscles) {
        int rings = (profile.length - 1) * samples + 1;
        float[][][] points = new float[rings][sides][3];
        for (int ring = 0; ring < rings; ring++) {
            // The min keeps the last ring in the final gap with amount 1 instead of reading past
            // the end; BODY's ring 68 uses control 16 and amount (68 - 64) / 4 = 1.
            int control = Math.min(profile.length - 2, ring / samples);
            float amount = (float) (ring - control * samples) / samples;
            float[] first = profile[control];
            float[] second = profile[control + 1];
            float y = Mth.m_14179_(amount, first[0], second[0]);
            // Hermite overshoot could drive a width or depth to zero or below; the floor keeps
            // every ring with some extent, so surface gets non-zero tangents.
            float width = Math.max(0.001F, profile(profile, control, amount, 1));
            float depth = Math.max(0.001F, profile(profile, control, amount, 2));
            float depthOffset = profile(profile, control, amount, 3);
            for (int side = 0; side < sides; side++) {
                double angle = side * Math.PI * 2.0D / sides;
                float x = (float) Math.cos(angle) * width;
                float z = (float) Math.sin(angle) * depth + depthOffset;
                // Only the front half (sin angle > 0, the +Z side) gets extra displacement, and
                // frontBias peaks at the front centre. Gaussian bands at y 2.16, 1.75 and 3.02
                // confine each relief to its height. The 2.16 term is zero at x = 0, and cos(y *
                // 58) ripples the 1.75 band into ridges.
                if (sagittalMuscles && Math.sin(angle) > 0) {
                    float frontBias = (float) Math.pow(Math.sin(angle), 4.0D);
                    double pectoralBand = Math.exp(-Math.pow((y - 2.16D) / 0.20D, 2D));
                    double abdominalBand = Math.exp(-Math.pow((y - 1.75D) / 0.22D, 2D));
                    z += frontBias * (0.012F * (float) pectoralBand * (1F - (float) Math.exp(-x * x / 0.004F))
                            + 0.006F * (float) abdominalBand * (float) Math.cos(y * 58F));
                    double faceBand = Math.exp(-Math.pow((y - 3.02D) / 0.30D, 2D));
                    z += frontBias * (float) faceBand * (0.012F * (float) Math.cos(x * 9F)
                            + 0.025F * (float) Math.exp(-x * x / 0.002F)
                                    * (float) Math.exp(-Math.pow((y - 2.96D) / 0.11D, 2D)));
                }
                points[ring][side] = new float[]{x, y, z};
            }
        }
        return surface(points);
    }

    // Cubic Hermite interpolation of one profile field, with tangents from neighbouring control rows.
    private static float profile(float[][] profile, int control, float amount, int index) {
        // Neighbour indices are clamped, so the first and last gaps reuse their own row as the
        // outer neighbour and their tangent becomes that gap's plain slope.
        float[] p1 = profile[control];
        float[] p2 = profile[control + 1];
        float[] p0 = profile[Math.max(0, control - 1)];
        float[] p3 = profile[Math.min(profile.length - 1, control + 2)];
        // Tangents are slopes per unit y; multiplying them by span converts them to the 0..1
        // amount parameter that the Hermite basis expects.
        float span = p2[0] - p1[0];
        float m1 = (p2[index] - p0[index]) / (p2[0] - p0[0]);
        float m2 = (p3[index] - p1[index]) / (p3[0] - p1[0]);
        float t = amount;
        float t2 = t * t;
        float t3 = t2 * t;
        return (2F * t3 - 3F * t2 + 1F) * p1[index] + (t3 - 2F * t2 + t) * span * m1
                + (-2F * t3 + 3F * t2) * p2[index] + (t3 - t2) * span * m2;
    }

    /**
     * Centre and radius are interpolated linearly, four samples per gap. Each ring is a circle
     * spanning the X axis and the perpendicular of the gap's direction in the YZ plane; row x
     * values only shift the centre. Consecutive rows must differ in y or z.
     */
    private static Mesh curve(float[][] profile, int sides) {
        int samples = 4;
        int rings = (profile.length - 1) * samples + 1;
        float[][][] points = new float[rings][sides][3];
        for (int ring = 0; ring < rings; ring++) {
            int control = Math.min(profile.length - 2, ring / samples);
            float amount = (float) (ring - control * samples) / samples;
            float[] first = profile[control];
            float[] second = profile[control + 1];
            float centerX = Mth.m_14179_(amount, first[0], second[0]);
            float centerY = Mth.m_14179_(amount, first[1], second[1]);
            float centerZ = Mth.m_14179_(amount, first[2], second[2]);
            float radius = Mth.m_14179_(amount, first[3], second[3]);
            // The direction is fixed for a whole gap, so rings tilt in steps at each row instead
            // of turning continuously.
            float directionY = second[1] - first[1];
            float directionZ = second[2] - first[2];
            float directionLength = (float) Math.sqrt(directionY * directionY + directionZ * directionZ);
            for (int side = 0; side < sides; side++) {
                double angle = side * Math.PI * 2.0D / sides;
                points[ring][side] = new float[]{
                        centerX + radius * (float) Math.cos(angle),
                        centerY - radius * (float) Math.sin(angle) * directionZ / directionLength,
                        centerZ + radius * (float) Math.sin(angle) * directionY / directionLength
                };
            }
        }
        return surface(points);
    }

    /**
     * Each point's normal is the cross product of the along-tube difference and the around-ring
     * difference. At the two end rings the along-tube difference is one-sided. For a loft ring, u
     * ≈ +Y and v ≈ (-sin a, 0, cos a), so u × v = (cos a, 0, sin a), which points outward.
     */
    private static Mesh surface(float[][][] points) {
        int rings = points.length;
        int sides = points[0].length;
        float[][][] normals = new float[rings][sides][3];
        for (int ring = 0; ring < rings; ring++) {
            for (int side = 0; side < sides; side++) {
                float[] previous = points[Math.max(0, ring - 1)][side];
                float[] next = points[Math.min(rings - 1, ring + 1)][side];
                float[] inside = points[ring][Math.floorMod(side - 1, sides)];
                float[] outside = points[ring][(side + 1) % sides];
                float ux = next[0] - previous[0];
                float uy = next[1] - previous[1];
                float uz = next[2] - previous[2];
                float vx = outside[0] - inside[0];
                float vy = outside[1] - inside[1];
                float vz = outside[2] - inside[2];
                float nx = uy * vz - uz * vy;
                float ny = uz * vx - ux * vz;
                float nz = ux * vy - uy * vx;
                float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                normals[ring][side] = new float[]{nx / length, ny / length, nz / length};
            }
        }
        // Each quad takes four vertices of six floats, so BODY needs 68 * 32 * 24 = 52224 floats.
        float[] vertices = new float[(rings - 1) * sides * 4 * 6];
        int cursor = 0;
        for (int ring = 0; ring < rings - 1; ring++) {
            for (int side = 0; side < sides; side++) {
                // The modulo joins the last side back to side 0, closing the tube.
                for (int[] index : new int[][]{{ring, side}, {ring + 1, side}, {ring + 1, (side + 1) % sides},
                        {ring, (side + 1) % sides}}) {
                    for (float value : points[index[0]][index[1]]) {
                        vertices[cursor++] = value;
                    }
                    for (float value : normals[index[0]][index[1]]) {
                        vertices[cursor++] = value;
                    }
                }
            }
        }
        return new Mesh(vertices);
    }

    private Sky() {
    }
}
