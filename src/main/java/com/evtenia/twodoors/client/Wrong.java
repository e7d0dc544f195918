package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Red painted "WRONG DOOR" scrawl with drips below it and streaks on the floor. The geometry
 *  is built once as flat quads; letters are drawn as stroked polylines per glyph. */
final class Wrong {

    /**
     * xyz holds four corners as x, y, z triples (12 floats). shade scales the red channel, and
     * writing marks the letters' own strokes.
     */
    private record Quad(float[] xyz, float shade, boolean writing) {}

    /**
     * Built once when the class loads and kept as an unmodifiable list.
     */
    private static final List<Quad> QUADS = geometry();

    private static List<Quad> geometry() {
        List<Quad> quads = new ArrayList<>();
        // Each glyph is a set of polylines given as x,y pairs in a 0..1 box.
        Map<Character, float[][]> glyphs = Map.of(
                'W', new float[][] {{0, 1, .17f, .05f, .38f, .64f, .57f, 0, .78f, 1f}},
                'R', new float[][] {{0, 0, .03f, .97f, .41f, 1, .63f, .83f, .57f, .57f, .03f, .51f},
                                    {.25f, .53f, .68f, 0}},
                'O', new float[][] {{.31f, 1, .05f, .81f, 0, .35f, .16f, .03f, .50f, 0,
                                     .69f, .28f, .65f, .79f, .46f, 1, .31f, 1}},
                'N', new float[][] {{0, 0, .03f, 1, .65f, .02f, .62f, 1}},
                'G', new float[][] {{.67f, .86f, .44f, 1, .14f, .92f, 0, .64f, .04f, .23f,
                                     .24f, 0, .63f, .07f, .65f, .48f, .35f, .47f}},
                'D', new float[][] {{0, 0, .01f, 1, .38f, .97f, .67f, .72f, .68f, .34f,
                                     .43f, .06f, 0, 0}});
        float x = 0f;
        int index = 0;
        for (char c : "WRONG DOOR".toCharArray()) {
            if (c == ' ') {
                // A space only advances the pen and does not count toward index, so the lean
                // pattern carries across words.
                x += 0.42f;
                continue;
            }
            // Letters lean alternately left, upright and right.
            float drift = (index % 3 - 1) * 0.055f;
            for (float[] stroke : glyphs.get(c)) {
                // Consecutive x,y pairs form segments, so 'W' with five points gives four.
                for (int i = 0; i + 2 < stroke.length; i += 2) {
                    float xa = x + stroke[i] + stroke[i + 1] * drift, ya = stroke[i + 1];
                    float xb = x + stroke[i + 2] + stroke[i + 3] * drift, yb = stroke[i + 3];
                    // Mirrored in x and scaled onto the wall, the line rising slightly along its length.
                    stroke(quads, 2.00f - xa * 0.43f, (1.84f + ya * 0.49f) + xa * 0.068f,
                           2.00f - xb * 0.43f, (1.84f + yb * 0.49f) + xb * 0.068f,
                           0.026f + (index % 2) * 0.003f, false, 0.80f, true);
                }
            }
            // Each letter advances the pen by 0.80, 'W' by 0.91 and a space by 0.42.
            x += c == 'W' ? 0.91f : 0.80f;
            index++;
        }
        // Drips and streaks share one fixed seed so the scene is the same every time.
        Random random = new Random(31217);
        // Drips running down from the writing.
        for (int i = 0; i < 24; i++) {
            // Drips draw from the shared seed before the streaks, so changing their count or the
            // order of nextFloat calls changes every streak too. Drips start at y 1.96, with x in
            // -0.58..0.57 and length 0.08..0.68.
            float sx = -0.58f + random.nextFloat() * 1.15f, len = 0.08f + random.nextFloat() * 0.6f;
            stroke(quads, sx, 1.96f, sx + random.nextFloat() * 0.03f, 1.96f - len,
                   0.004f + random.nextFloat() * 0.009f, false, 0.62f + random.nextFloat() * 0.35f,
                   false);
        }
        // Streaks on the floor in front of the wall.
        for (int i = 0; i < 75; i++) {
            float x0 = (random.nextFloat() - 0.5f) * 0.7f;
            float x1 = x0 + (random.nextFloat() - 0.5f) * 0.8f;
            // For floor strokes the second coordinate becomes z. Each streak runs from 0.01..0.19
            // to 0.15..1.55 out along negative z.
            float z = -0.01f - random.nextFloat() * 0.18f;
            float z1 = -0.15f - random.nextFloat() * 1.4f;
            stroke(quads, x0, z, x1, z1, 0.004f + random.nextFloat() * 0.017f, true,
                   0.62f + random.nextFloat() * 0.34f, false);
        }
        return List.copyOf(quads);
    }

    /** One brush segment as a quad, either upright on the wall or flat on the floor.
     *  {@code writing} marks the letters' own strokes, which are shifted on the left door. */
    private static void stroke(List<Quad> out, float ax, float ay, float bx, float by,
                               float width, boolean floor, float shade, boolean writing) {
        float dx = bx - ax, dy = by - ay;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Segments shorter than 1e-4 are dropped, because len divides the normal.
        if (len < 1e-4) {
            return;
        }
        float nx = -dy / len * width, ny = dx / len * width;
        // Rectangle corners: start+, end+, end-, start-.
        float[] xy = {ax + nx, ay + ny, bx + nx, by + ny, bx - nx, by - ny, ax - nx, ay - ny};
        float[] xyz = new float[12];
        for (int i = 0; i < 4; i++) {
            xyz[i * 3] = xy[i * 2];
            xyz[i * 3 + 1] = floor ? 0.006f : xy[i * 2 + 1]; // just above the floor, or upright
            // Floor quads lie flat at y 0.006 and take the stroke's second coordinate as z. Wall
            // quads keep it as y and sit at z -0.007.
            xyz[i * 3 + 2] = floor ? xy[i * 2 + 1] : -0.007f;
        }
        out.add(new Quad(xyz, shade, writing));
    }

    /** Draws all quads in dark red; on the left door the writing is shifted sideways. */
    static void render(PoseStack pose, MultiBufferSource buffers, int light, boolean leftDoor) {
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(WHITE));
        for (Quad q : QUADS) {
            for (int i = 0; i < 4; i++) {
                // Only writing quads move by -0.85 on the left door, while drips and streaks stay
                // put. The normal (0, 0, -1) faces negative z, the side the floor streaks lie on.
                out.m_252986_(pose.m_85850_().m_252922_(),
                           q.xyz[i * 3] + (q.writing && leftDoor ? -0.85f : 0f),
                           q.xyz[i * 3 + 1], q.xyz[i * 3 + 2])
                        .m_85950_(0.58f * q.shade, 0.013f, 0.009f, 1f)
                        .m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                        .m_252939_(pose.m_85850_().m_252943_(), 0, 0, -1).m_5752_();
            }
        }
    }

    private static final ResourceLocation WHITE =
            new ResourceLocation("minecraft", "textures/block/white_concrete.png");

    private Wrong() {}
}
