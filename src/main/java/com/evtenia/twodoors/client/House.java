/*
 * Draws hand-built models for an Actor according to its slot string: two flat textured panels, a
 * dark-suited figure whose arms and mouth animate from the actor's sky ticks, a blue walking
 * figure, and a sky figure passed to Sky.render. Every figure is assembled from one shared
 * unit-sphere mesh. ball stretches and places a copy of it, and segment turns a copy into a limb
 * between two joints. Each helper brackets its transform in a push and pop of the pose stack, so
 * the caller's pose is left as it was. render returns true when it drew something and false for
 * any slot it does not know.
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

// Procedural props and figures for actor slots, built from textured quads and
// scaled spheres posed by segment primitives.
final class House {
    /**
     * Tinted shapes and the paper backing are drawn with this texture at a fixed UV of (0.5, 0.5),
     * so only one texel is sampled and the vertex colour sets the visible shade.
     */
    private static final ResourceLocation WHITE = new ResourceLocation("minecraft", "textures/block/white_concrete.png");
    private static final ResourceLocation POSTER = new ResourceLocation("twodoors", "textures/entity/house_face_poster.png");
    private static final ResourceLocation SUN = new ResourceLocation("twodoors", "textures/entity/sun_painting.png");

    // Unit sphere as 8 x 10 latitude/longitude quads.
    private static final float[][][] SPHERE = sphere();

    /**
     * Returns false without emitting any vertices for slots other than the five it matches; each
     * matched branch returns true after drawing.
     */
    static boolean render(Actor actor, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        String slot = actor.getSlot();
        if (slot.equals("sun_painting")) {
            // Full-bright paper backing with the sun picture just in front of it.
            packedLight = packedLight & 0xffff0000 | 0xf0;
            VertexConsumer paper = buffers.m_6299_(RenderType.m_110458_(WHITE));
            // The paper quad spans 1.6 by 2.0 units, larger than the 1.5 by 1.5 sun, which leaves
            // a 0.05 border at the sides and 0.25 at top and bottom.
            vertex(paper, poseStack, packedLight, -0.80F, -1.00F, 0.0F, 0.5F, 0.5F);
            vertex(paper, poseStack, packedLight, 0.80F, -1.00F, 0.0F, 0.5F, 0.5F);
            vertex(paper, poseStack, packedLight, 0.80F, 1.00F, 0.0F, 0.5F, 0.5F);
            vertex(paper, poseStack, packedLight, -0.80F, 1.00F, 0.0F, 0.5F, 0.5F);
            VertexConsumer sun = buffers.m_6299_(RenderType.m_110458_(SUN));
            // The 0.001 z offset keeps the sun from sharing a depth with the paper; v runs from 1
            // at the bottom to 0 at the top so the picture is upright.
            vertex(sun, poseStack, packedLight, -0.75F, -0.75F, 0.001F, 0.0F, 1.0F);
            vertex(sun, poseStack, packedLight, 0.75F, -0.75F, 0.001F, 1.0F, 1.0F);
            vertex(sun, poseStack, packedLight, 0.75F, 0.75F, 0.001F, 1.0F, 0.0F);
            vertex(sun, poseStack, packedLight, -0.75F, 0.75F, 0.001F, 0.0F, 0.0F);
            return true;
        }
        if (slot.equals("portrait_face")) {
            // Plain poster stretched over the whole quad. v = 0 is the texture top.
            VertexConsumer poster = buffers.m_6299_(RenderType.m_110458_(POSTER));
            // This quad is 0.98 wide and 1.8 tall and stands on y = 0, unlike the sun panel, which
            // is centred on the origin.
            vertex(poster, poseStack, packedLight, -0.49F, 0.0F, 0.0F, 0.0F, 1.0F);
            vertex(poster, poseStack, packedLight, 0.49F, 0.0F, 0.0F, 1.0F, 1.0F);
            vertex(poster, poseStack, packedLight, 0.49F, 1.8F, 0.0F, 1.0F, 0.0F);
            vertex(poster, poseStack, packedLight, -0.49F, 1.8F, 0.0F, 0.0F, 0.0F);
            return true;
        }
        // Unknown slots leave here before the actor's clock is read.
        if (!(slot.equals("black_suit_man") || slot.equals("figura_celeste") || slot.equals("apendices_azules"))) return false;
        // A negative sky tick count freezes the animation at its start; otherwise partial ticks
        // are added so poses move smoothly between game ticks.
        float elapsed = actor.getSkyTicks() < 0 ? 0 : actor.getSkyTicks() + partialTicks;
        if (slot.equals("figura_celeste")) {
            Sky.render(buffers.m_6299_(Celestial.SURFACE), poseStack, elapsed);
            return true;
        }
        VertexConsumer mat = buffers.m_6299_(RenderType.m_110458_(WHITE));
        if (slot.equals("apendices_azules")) {
            carnival(mat, poseStack, packedLight, actor, partialTicks);
            return true;
        }
        // cross runs from 0 to 1 over elapsed 45 to 75, and raise over 100 to 132; at elapsed 60,
        // for example, (60 - 45) / 30 = 0.5 and smoothstep gives 0.5.
        float cross = smooth(elapsed, 45, 75);
        float raise = smooth(elapsed, 100, 132);
        // The three arrays are RGB multipliers applied to the white texture.
        float[] black = {0.026F, 0.025F, 0.030F};
        float[] skin = {0.280F, 0.210F, 0.160F};
        float[] red = {0.006F, 0.005F, 0.004F};
        // Suit man: torso, legs and arms that join and then rise over time.
        ball(mat, poseStack, packedLight, 0, 1.38F, 0, 0.235F, 0.390F, 0.115F, black);
        ball(mat, poseStack, packedLight, 0, 1.64F, 0, 0.286F, 0.135F, 0.110F, black);
        ball(mat, poseStack, packedLight, 0, 1.01F, 0, 0.170F, 0.190F, 0.105F, black);
        for (int side : new int[] {-1, 1}) {
            // Each leg is a thigh segment, a shin that angles slightly forward, and a flattened
            // foot ball pushed forward in z; side is -1 or 1 to mirror the pose.
            segment(mat, poseStack, packedLight, side * 0.120F, 0.99F, 0, side * 0.155F, 0.49F, 0, 0.073F, black);
            segment(mat, poseStack, packedLight, side * 0.155F, 0.49F, 0, side * 0.190F, 0.07F, 0.015F, 0.055F, black);
            ball(mat, poseStack, packedLight, side * 0.190F, 0.04F, 0.065F, 0.073F, 0.050F, 0.140F, black);

            // Each joint coordinate blends twice, first from rest to crossed by cross, then from
            // that to raised by raise. Elbow height, for instance, is 1.12 at rest, 1.34 crossed
            // and 2.03 raised; at cross 0.5 and raise 0 it is 1.12 + 0.5 * 0.22 = 1.23.
            float elbowX = side * Mth.m_14179_(raise, Mth.m_14179_(cross, 0.290F, 0.200F), 0.340F);
            float elbowY = Mth.m_14179_(raise, Mth.m_14179_(cross, 1.120F, 1.340F), 2.030F);
            float handX = side * Mth.m_14179_(raise, Mth.m_14179_(cross, 0.290F, 0.060F), 0.090F);
            float handY = Mth.m_14179_(raise, Mth.m_14179_(cross, 0.830F, 1.760F), 2.220F);
            float handZ = Mth.m_14179_(raise, Mth.m_14179_(cross, 0.060F, 0.270F), 0.025F);
            // The upper arm starts at a fixed shoulder point 0.23 out at y 1.67 and ends at the
            // blended elbow, where the forearm starts.
            segment(mat, poseStack, packedLight, side * 0.230F, 1.67F, 0, elbowX, elbowY, 0.060F, 0.075F, black);
            segment(mat, poseStack, packedLight, elbowX, elbowY, 0.060F, handX, handY, handZ, 0.059F, black);
            ball(mat, poseStack, packedLight, handX, handY, handZ, 0.052F, 0.071F, 0.034F, skin);
            // The four fingers sit at offsets -0.033, -0.011, 0.011 and 0.033 from the hand
            // centre. Once raise passes 0.5 they switch from hanging below the palm to pointing
            // above it, as a jump rather than a blend.
            for (int finger = 0; finger < 4; finger++) {
                ball(mat, poseStack, packedLight, handX + (finger - 1.5F) * 0.022F,
                        handY + (raise > 0.5F ? 0.055F : -0.071F), handZ, 0.011F, 0.064F, 0.013F, skin);
            }
        }
        // Neck ball between the shoulders and the head.
        ball(mat, poseStack, packedLight, 0, 1.81F, 0, 0.066F, 0.120F, 0.063F, skin);
        // Head, tilting back as the arms rise; the mouth closes over time.
        poseStack.m_85836_();
        // The head parts below are placed relative to this translated and rotated origin, so the
        // whole head tilts as one piece.
        poseStack.m_85837_(0, 1.99D, 0);
        // The tilt angle scales with raise and reaches 0.18 at full raise.
        poseStack.m_252781_(Axis.f_252529_.m_252961_(-raise * 0.18F));
        ball(mat, poseStack, packedLight, 0, 0, 0, 0.120F, 0.170F, 0.110F, skin);
        for (int side : new int[] {-1, 1}) {
            ball(mat, poseStack, packedLight, side * 0.115F, -0.005F, 0.0F, 0.026F, 0.053F, 0.026F, skin);
            ball(mat, poseStack, packedLight, side * 0.043F, 0.026F, 0.099F, 0.036F, 0.025F, 0.014F, red);
        }
        ball(mat, poseStack, packedLight, 0, -0.027F, 0.115F, 0.021F, 0.048F, 0.026F, skin);
        // Mouth height is 0.29 before elapsed 52 and shrinks to 0.10 after elapsed 80.
        float open = 0.100F + 0.190F * (1 - smooth(elapsed, 52, 80));
        // Centring the mouth at -open * 0.8 makes a larger mouth reach further down the face: its
        // top edge sits at 0.2 * open and its bottom edge at -1.8 * open.
        ball(mat, poseStack, packedLight, 0, -open * 0.8F, 0.095F, 0.066F, open, 0.035F, new float[] {0.180F, 0.045F, 0.030F});
        // This inner layer sits 0.024 further forward and is slightly narrower and shorter, so it
        // shows as a dark inset over the coloured layer.
        ball(mat, poseStack, packedLight, 0, -open * 0.8F, 0.119F, 0.043F, open * 0.87F, 0.012F, red);
        // Pops the head transform, restoring the pose the caller passed in.
        poseStack.m_85849_();
        return true;
    }

    // Blue figure with a ribbed chest, walking legs and long five-fingered hands.
    private static void carnival(VertexConsumer mat, PoseStack poseStack, int packedLight, Actor actor, float partialTicks) {
        // panel is a lighter blue used for the ribs and fingers; shadow is near black and is used
        // for the core, the eyes and the mouth.
        float[] blue = {0.055F, 0.480F, 0.720F}, panel = {0.090F, 0.560F, 0.780F};
        float[] shadow = {0.004F, 0.027F, 0.046F}, teeth = {0.520F, 0.640F, 0.650F};
        // Both phase and the capped amplitude come from actor.f_267362_ at partialTicks. swing is
        // sin(phase) times that amplitude, which is capped at 0.33, and it drives the leg stride.
        float phase = actor.f_267362_.m_267590_(partialTicks) * 0.8F;
        float swing = (float) Math.sin(phase) * Math.min(0.33F, actor.f_267362_.m_267711_(partialTicks));
        // Any positive sky tick count moves both arms and all fingers 0.24 forward in z, with no
        // blend.
        float wave = actor.getSkyTicks() > 0 ? 0.240F : 0.0F;

        // Dark core that shows between the ribs.
        ball(mat, poseStack, packedLight, 0, 1.450F, 0, 0.110F, 0.450F, 0.100F, shadow);
        // Seven rib rows step down by 0.077 from y 1.83 to 1.368 and narrow from 0.18 to 0.126.
        // Each rib runs from the back out to the side, then curves in toward the front.
        for (int row = 0; row < 7; row++) {
            for (int side : new int[] {-1, 1}) {
                float y = 1.830F - row * 0.077F, width = 0.180F - row * 0.009F;
                segment(mat, poseStack, packedLight, 0, y, -0.020F, side * width, y - 0.028F, 0.070F, 0.020F, panel);
                segment(mat, poseStack, packedLight, side * width, y - 0.028F, 0.070F, side * 0.047F, y - 0.055F, 0.150F, 0.017F, panel);
            }
        }
        ball(mat, poseStack, packedLight, 0, 1.090F, 0, 0.140F, 0.120F, 0.100F, blue);
        for (int side : new int[] {-1, 1}) {
            // stride has opposite signs on the two sides, so one knee moves forward while the
            // other moves back, and each foot moves opposite to its own knee.
            float stride = swing * side;
            segment(mat, poseStack, packedLight, side * 0.110F, 1.110F, 0, side * 0.200F, 0.640F, stride, 0.065F, blue);
            segment(mat, poseStack, packedLight, side * 0.200F, 0.640F, stride, side * 0.200F, 0.090F, -stride, 0.045F, blue);
            ball(mat, poseStack, packedLight, side * 0.200F, 0.047F, 0.090F - stride, 0.078F, 0.048F, 0.170F, blue);

            // Adding side to phase gives each arm its own sway, so the elbow's distance from
            // centre moves between 0.41 and 0.57.
            float routineWave = (float) Math.sin(phase + side);
            float shoulderX = side * 0.170F, elbowX = side * (0.490F + 0.080F * routineWave), handX = side * 0.650F;
            segment(mat, poseStack, packedLight, shoulderX, 1.790F, 0, elbowX, 1.350F, 0.180F + wave, 0.051F, blue);
            segment(mat, poseStack, packedLight, elbowX, 1.350F, 0.180F + wave, handX, 1.060F, 0.580F + wave, 0.038F, blue);
            ball(mat, poseStack, packedLight, handX, 1.035F, 0.620F + wave, 0.100F, 0.080F, 0.150F, blue);
            for (int finger = 0; finger < 5; finger++) {
                // spread takes the values -0.15, -0.075, 0, 0.075 and 0.15 (times side). The
                // middle finger runs straight, while the outer fingers fan wider at each joint by
                // 0.05 and then 0.085 per step from the middle.
                float spread = side * (finger - 2) * 0.075F;
                float x = handX + spread, z = 0.700F + wave;
                segment(mat, poseStack, packedLight, x, 1.040F, z, x + side * (finger - 2) * 0.050F, 0.940F, 0.960F + wave, 0.014F, panel);
                segment(mat, poseStack, packedLight, x + side * (finger - 2) * 0.050F, 0.940F, 0.960F + wave, x + side * (finger - 2) * 0.085F, 0.780F, 1.130F + wave, 0.010F, panel);
            }
        }
        // Neck from the top of the chest to the head, leaning 0.11 forward.
        segment(mat, poseStack, packedLight, 0, 1.800F, 0, 0, 2.070F, 0.110F, 0.069F, blue);
        ball(mat, poseStack, packedLight, 0, 2.220F, 0.120F, 0.132F, 0.190F, 0.130F, blue);
        for (int side : new int[] {-1, 1}) ball(mat, poseStack, packedLight, side * 0.055F, 2.270F, 0.234F, 0.034F, 0.035F, 0.015F, shadow);
        ball(mat, poseStack, packedLight, 0, 2.137F, 0.248F, 0.091F, 0.088F, 0.018F, shadow);
        // Seven teeth spaced 0.022 apart, from x -0.066 to 0.066, in an upper row and a lower row
        // 0.062 above and below the mouth centre.
        for (int tooth = 0; tooth < 7; tooth++) {
            float x = (tooth - 3) * 0.022F;
            for (int row : new int[] {-1, 1}) ball(mat, poseStack, packedLight, x, 2.137F + row * 0.062F, 0.269F, 0.007F, 0.029F, 0.008F, teeth);
        }
    }

    /**
     * Smoothstep clamps (value - start) / (end - start) to 0..1 and returns 3x^2 - 2x^3, so the
     * result eases in and out. For value 52 over 45 to 75, x = 7/30 ≈ 0.233 and the result is ≈
     * 0.138.
     */
    private static float smooth(float value, float start, float end) {
        float x = Mth.m_14036_((value - start) / (end - start), 0, 1);
        return x * x * (3 - 2 * x);
    }

    // Places a volumetric strip between two joints. The scale is (width, length, width)
    // after the quaternion maps local Y onto the joint-to-joint direction.
    private static void segment(VertexConsumer consumer, PoseStack poseStack, int packedLight, float x1, float y1,
            float z1, float x2, float y2, float z2, float radius, float[] color) {
        // length is the distance between the joints, and the direction is normalised by it before
        // the rotation.
        float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1, length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        poseStack.m_85836_();
        // Centring the limb at the midpoint lets the sphere's y extent reach both joints evenly.
        poseStack.m_252880_((x1 + x2) * 0.5F, (y1 + y2) * 0.5F, (z1 + z2) * 0.5F);
        poseStack.m_252781_(new Quaternionf().rotationTo(0, 1, 0, dx / length, dy / length, dz / length));
        // A unit sphere is 2 tall, so a y scale of length * 0.56 makes the limb 1.12 times the
        // joint distance, overlapping each joint by 6 percent of the length.
        ball(consumer, poseStack, packedLight, 0, 0, 0, radius, length * 0.56F, radius, color);
        poseStack.m_85849_();
    }

    /**
     * Draws the shared sphere mesh moved to (x, y, z), scaled by (sx, sy, sz) and tinted by color.
     * A three-entry colour gets alpha 1; a fourth entry sets the alpha.
     */
    private static void ball(VertexConsumer consumer, PoseStack poseStack, int packedLight, float x, float y, float z,
            float sx, float sy, float sz, float[] color) {
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        poseStack.m_85841_(sx, sy, sz);
        // Each vertex position also serves as its normal, because on a unit sphere a point and its
        // outward direction are the same; the pose's normal matrix then accounts for the scaling.
        for (float[][] quad : SPHERE) for (float[] vertex : quad)
            consumer.m_252986_(poseStack.m_85850_().m_252922_(), vertex[0], vertex[1], vertex[2])
                    .m_85950_(color[0], color[1], color[2], color.length > 3 ? color[3] : 1).m_7421_(0.5F, 0.5F)
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight)
                    .m_252939_(poseStack.m_85850_().m_252943_(), vertex[0], vertex[1], vertex[2]).m_5752_();
        poseStack.m_85849_();
    }

    private static void vertex(VertexConsumer consumer, PoseStack poseStack, int packedLight, float x, float y,
            float z, float u, float v) {
        // Flat quads are drawn untinted with a fixed normal of (0, 0, 1), so lighting treats every
        // one of them as facing +z.
        consumer.m_252986_(poseStack.m_85850_().m_252922_(), x, y, z).m_85950_(1.0F, 1.0F, 1.0F, 1.0F).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight)
                .m_252939_(poseStack.m_85850_().m_252943_(), 0, 0, 1).m_5752_();
    }

    /**
     * Builds 80 quads: 8 latitude bands from angle 0 to pi in steps of pi/8, times 10 longitude
     * steps of pi/5 that cover the full circle.
     */
    private static float[][][] sphere() {
        float[][][] out = new float[80][4][3];
        int index = 0;
        double pi = Math.PI;
        for (int lat = 0; lat < 8; lat++) for (int lon = 0; lon < 10; lon++) {
            // The corners go around each grid cell in the same order, so every quad winds the same
            // way.
            int[][] grid = {{lat, lon}, {lat + 1, lon}, {lat + 1, lon + 1}, {lat, lon + 1}};
            for (int c = 0; c < 4; c++) {
                double la = grid[c][0] * pi / 8, lo = grid[c][1] * pi / 5;
                // y is cos(latitude), so latitude 0 is the top pole; the quads touching a pole
                // have two coincident corners and render as triangles.
                out[index][c] = new float[] {(float) (Math.sin(la) * Math.cos(lo)), (float) Math.cos(la),
                        (float) (Math.sin(la) * Math.sin(lo))};
            }
            index++;
        }
        return out;
    }

    private House() {}
}
