/*
 * Draws two named model slots by hand and reports whether it handled the slot, returning false for
 * any other name. One slot places the mod's chair block. The other builds a flat cut-out figure
 * from extruded polygons over a white concrete texture, tinted by vertex colour, with thin dark
 * strokes for features. Each polygon goes through poly, which writes quads through vertex using
 * the caller's pose and light.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

final class Maze {
    private static final ResourceLocation PAPER = new ResourceLocation("minecraft", "textures/block/white_concrete.png");

    static boolean render(String slot, PoseStack pose, MultiBufferSource buffers, int light) {
        if (slot.equals("chair_figure")) {
            // Shifts the caller's pose by half a block in x and z before drawing the block, and
            // leaves that shift on the stack.
            pose.m_85837_(-.5, 0, -.5);
            Minecraft.m_91087_().m_91289_().m_110912_(com.evtenia.twodoors.Doors.CHAIR.get().m_49966_(), pose, buffers, light, OverlayTexture.f_118083_);
            return true;
        }
        if (!slot.equals("recortes_carton")) return false;
        // Every vertex samples texture point (.5, .5), so the white texture gives one flat texel
        // and the vertex colour sets the shade.
        var out = buffers.m_6299_(RenderType.m_110458_(PAPER));
        poly(out, pose, light, new float[][]{{-.30f, .89f}, {-.32f, 1.35f}, {-.24f, 1.58f}, {-.12f, 1.68f}, {.14f, 1.65f}, {.28f, 1.51f}, {.31f, 1.30f}, {.27f, .89f}}, .025f, .72f, .51f, .32f);
        poly(out, pose, light, new float[][]{{-.21f, 1.22f}, {-.22f, 1.43f}, {-.13f, 1.53f}, {.13f, 1.52f}, {.20f, 1.40f}, {.17f, 1.22f}, {0f, 1.12f}}, .028f, .88f, .69f, .49f);
        poly(out, pose, light, new float[][]{{-.20f, 1.15f}, {.20f, 1.15f}, {.24f, .88f}, {.29f, .59f}, {-.28f, .59f}, {-.23f, .89f}}, .028f, .82f, .61f, .42f);
        poly(out, pose, light, new float[][]{{-.21f, 1.10f}, {-.32f, 1.02f}, {-.43f, .75f}, {-.36f, .71f}, {-.21f, .92f}}, .026f, .88f, .69f, .49f);
        poly(out, pose, light, new float[][]{{.21f, 1.10f}, {.33f, 1.01f}, {.44f, .76f}, {.36f, .71f}, {.21f, .92f}}, .026f, .88f, .69f, .49f);
        poly(out, pose, light, new float[][]{{-.20f, .61f}, {-.04f, .61f}, {-.05f, .08f}, {-.11f, .02f}, {-.24f, .04f}, {-.17f, .16f}}, .023f, .88f, .69f, .49f);
        poly(out, pose, light, new float[][]{{.04f, .61f}, {.20f, .61f}, {.18f, .17f}, {.24f, .04f}, {.12f, .02f}, {.05f, .10f}}, .023f, .88f, .69f, .49f);
        line(out, pose, light, -.11f, 1.38f, -.10f, 1.28f, .012f);
        line(out, pose, light, .10f, 1.38f, .09f, 1.28f, .012f);
        line(out, pose, light, -.04f, 1.20f, .04f, 1.20f, .007f);
        line(out, pose, light, -.20f, .87f, .19f, .87f, .008f);
        line(out, pose, light, -.08f, .77f, -.10f, .62f, .006f);
        line(out, pose, light, .08f, .77f, .10f, .62f, .006f);
        return true;
    }
    // Extrudes a flat outline: both faces as a fan of quads around the centroid, then darker side walls.
    private static void poly(VertexConsumer v, PoseStack pose, int light, float[][] points, float depth, float r, float g, float b) {
        // The fan around this averaged point covers the outline correctly only when every edge is
        // visible straight from that point, as with the nearly convex shapes above.
        float cx = 0, cy = 0;
        for (var point : points) { cx += point[0]; cy += point[1]; }
        cx /= points.length; cy /= points.length;
        for (int i = 0; i < points.length; i++) {
            var a = points[i];
            var c = points[(i + 1) % points.length];
            for (int side : new int[]{-1, 1}) {
                // Each fan triangle is written as a quad whose last corner repeats c, so it
                // renders as a triangle. The same fan is written at z = -depth and z = +depth,
                // with the normal pointing outward on each side.
                vertex(v, pose, light, cx, cy, side * depth, r, g, b, 0, 0, side);
                vertex(v, pose, light, a[0], a[1], side * depth, r, g, b, 0, 0, side);
                vertex(v, pose, light, c[0], c[1], side * depth, r, g, b, 0, 0, side);
                vertex(v, pose, light, c[0], c[1], side * depth, r, g, b, 0, 0, side);
            }
            // This is a perpendicular to edge a→c in the xy plane, made unit length below, so
            // consecutive points must differ or the length is zero. Side walls use 55% of the
            // colour, so .88 becomes .484.
            float nx = c[1] - a[1], ny = a[0] - c[0];
            float length = (float) Math.sqrt(nx * nx + ny * ny);
            nx /= length; ny /= length;
            vertex(v, pose, light, a[0], a[1], -depth, r * .55f, g * .55f, b * .55f, nx, ny, 0);
            vertex(v, pose, light, c[0], c[1], -depth, r * .55f, g * .55f, b * .55f, nx, ny, 0);
            vertex(v, pose, light, c[0], c[1], depth, r * .55f, g * .55f, b * .55f, nx, ny, 0);
            vertex(v, pose, light, a[0], a[1], depth, r * .55f, g * .55f, b * .55f, nx, ny, 0);
        }
    }
    private static void line(VertexConsumer v, PoseStack pose, int light, float x1, float y1, float x2, float y2, float width) {
        // Turns a stroke into a four-point outline of half-width width, with the far end nudged
        // .002 up. For example, -.11,1.38 to -.10,1.28 at .012 gives (-.122,1.38), (-.098,1.38),
        // (-.088,1.282), (-.112,1.282). Its depth of .030 exceeds every body part's (.023 to
        // .028), so strokes stand slightly proud of both faces.
        poly(v, pose, light, new float[][]{{x1 - width, y1}, {x1 + width, y1}, {x2 + width, y2 + .002f}, {x2 - width, y2 + .002f}}, .030f, .43f, .25f, .12f);
    }
    private static void vertex(VertexConsumer v, PoseStack pose, int light, float x, float y, float z, float r, float g, float b, float nx, float ny, float nz) {
        v.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_85950_(r, g, b, 1).m_7421_(.5f, .5f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(pose.m_85850_().m_252943_(), nx, ny, nz).m_5752_();
    }
    private Maze() {}
}
