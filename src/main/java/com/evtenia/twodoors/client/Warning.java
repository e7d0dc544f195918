package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.evtenia.twodoors.world.Stage;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** The "BEWARE OF DOG" warning sign. It is an oak sign carrying that text on both sides, and its
 *  image is drawn procedurally on two opposite faces: a bordered white panel with a pictogram
 *  and bold black "BEWARE"/"OF DOG" lines. */
public final class Warning {

    /** Whether this sign block entity is the warning sign — only these get the custom renderer. */
    public static boolean matches(SignBlockEntity sign) {
        // Only a sign in the Stage.BLOOD_VILLAGE dimension whose block state is Blocks.f_50095_
        // qualifies. The null check on m_58904_() comes first so the chained calls never run on
        // null.
        if (sign.m_58904_() == null
                || !sign.m_58904_().m_46472_().equals(Stage.BLOOD_VILLAGE.dimension())
                || !sign.m_58900_().m_60713_(Blocks.f_50095_)) {
            return false;
        }
        BlockPos p = sign.m_58899_();
        // Positions repeat on a 256-block grid. m_123341_ must be ≡ -35 (mod 256), e.g. -35, 221
        // or -291, and m_123343_ must be ≡ 20, e.g. 20, 276 or -236. m_123342_ must be exactly 65.
        // floorMod keeps negative coordinates on the same grid.
        if (Math.floorMod(p.m_123341_() + 35, 256) != 0
                || Math.floorMod(p.m_123343_() - 20, 256) != 0
                || p.m_123342_() != 65) {
            return false;
        }
        return sign.m_277142_().m_277138_(0, false).getString().equals("BEWARE")
                && sign.m_277142_().m_277138_(1, false).getString().equals("OF DOG")
                && sign.m_277159_().m_277138_(0, false).getString().equals("BEWARE")
                && sign.m_277159_().m_277138_(1, false).getString().equals("OF DOG");
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, int light) {
        // Every m_85836_ in this method is matched by an m_85849_, so the caller's pose comes back
        // unchanged.
        pose.m_85836_();
        pose.m_85837_(0.5, 0.0, 0.5); // center of the block
        // Two faces, back to back.
        for (int i = 0; i < 2; i++) {
            pose.m_85836_();
            // i = 0 and 1 give 0° and 180°, so the second face is the first turned round to the
            // opposite side.
            pose.m_252781_(Axis.f_252436_.m_252977_(i * 180));
            // 100 panel units × 0.008 = 0.8 blocks, so starting at -0.40 centres the panel. Its
            // top sits at 1.28 and its 138 units reach down 1.104, to 0.176.
            pose.m_85837_(-0.40, 1.28, 0.032);
            pose.m_85841_(0.008f, -0.008f, 0.008f); // panel space: x right, y down, 0..100 / 0..138
            // Every vertex samples UV (0.5, 0.5), so the colour comes from the vertex colour over
            // that single texel.
            VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(WHITE));
            // Depth orders the layers: strip -3, border 0, face 0.2, pictogram 0.7, text 1.0. The
            // strip's lower edge at 160 lands at 1.28 - 160 × 0.008 = 0, the bottom of the block.
            rect(out, pose, light, 44, 123, 56, 160, -3.0f, 0.580f, 0.400f, 0.210f); // brown strip below the panel
            rect(out, pose, light, 0, 0, 100, 138, 0.0f, 0.0f, 0.0f, 0.0f);          // outer border
            rect(out, pose, light, 1.5f, 1.5f, 98.5f, 136.5f, 0.2f, 1.0f, 1.0f, 1.0f); // white face
            pictogram(out, pose, light);
            text(pose, buffers, light, "BEWARE", 87, 92);
            text(pose, buffers, light, "OF DOG", 108, 86);
            pose.m_85849_();
        }
        pose.m_85849_();
    }

    /** Centred bold text, scaled so the line is exactly {@code width} panel units wide. */
    private static void text(PoseStack pose, MultiBufferSource buffers, int light,
                             String line, float y, float width) {
        Font font = Minecraft.m_91087_().f_91062_;
        MutableComponent c = Component.m_237113_(line).m_130940_(ChatFormatting.BOLD);
        // The bold component is the one measured and drawn, so bold glyph widths count. For
        // example, a 60-unit measure with width 92 gives s ≈ 1.53.
        float s = width / font.m_92852_(c);
        pose.m_85836_();
        // (100 - width) / 2 centres the line: width 92 starts at x = 4.
        pose.m_252880_((100 - width) / 2f, y, 1.0f);
        pose.m_85841_(s, s, 1.0f);
        font.m_272077_(c, 0, 0, 0xFF000000, false, pose.m_85850_().m_252922_(), buffers,
                Font.DisplayMode.NORMAL, 0, light);
        pose.m_85849_();
    }

    /** The black pictogram: a stick figure, the dog behind it and a few motion lines,
     *  drawn as thick strokes and filled polygons. */
    private static void pictogram(VertexConsumer out, PoseStack pose, int light) {
        disc(out, pose, light, 27, 20, 6);
        // A stroke's width is its half-thickness, so 4.7 draws a limb 9.4 panel units thick.
        line(out, pose, light, 28, 32, 23, 50, 4.7f);
        line(out, pose, light, 27, 33, 17, 40, 3.0f);
        line(out, pose, light, 17, 40, 9, 40, 3.0f);
        line(out, pose, light, 28, 32, 36, 34, 3.0f);
        line(out, pose, light, 36, 34, 38, 44, 3.0f);
        line(out, pose, light, 23, 50, 18, 70, 3.8f);
        line(out, pose, light, 23, 50, 32, 60, 3.8f);
        line(out, pose, light, 32, 60, 40, 58, 3.0f);
        polygon(out, pose, light, new float[][] {
                {56, 55}, {67, 47}, {75, 49}, {79, 57}, {66, 62}, {56, 61}});
        polygon(out, pose, light, new float[][] {
                {54, 54}, {49, 50}, {48, 56}, {43, 59}, {53, 62}, {60, 60}});
        polygon(out, pose, light, new float[][] {
                {48, 51}, {53, 44}, {55, 55}});
        line(out, pose, light, 75, 50, 83, 39, 2.5f);
        line(out, pose, light, 67, 60, 80, 65, 2.5f);
        line(out, pose, light, 80, 65, 88, 68, 2.0f);
        line(out, pose, light, 59, 60, 53, 73, 2.4f);
        line(out, pose, light, 53, 73, 47, 76, 2.2f);
        for (int i = 0; i < 3; i++) {             // motion lines
            // i = 0, 1, 2 give lines at y 66, 70 and 74, each starting further left: 34→44, 31→42,
            // 28→40.
            line(out, pose, light, 34 - i * 3, 66 + i * 4, 44 - i * 2, 66 + i * 4, 1.0f);
        }
    }

    /** A stroke from (x0,y0) to (x1,y1) with round caps, in panel units. */
    private static void line(VertexConsumer out, PoseStack pose, int light,
                             float x0, float y0, float x1, float y1, float width) {
        float dx = x1 - x0, dy = y1 - y0;
        // The endpoints must differ, because len divides the normal.
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        float nx = -dy / len * width, ny = dx / len * width;
        polygon(out, pose, light, new float[][] {
                {x0 + nx, y0 + ny}, {x1 + nx, y1 + ny}, {x1 - nx, y1 - ny}, {x0 - nx, y0 - ny}});
        // End discs with radius equal to the half-thickness round the caps and close the joins
        // between consecutive strokes.
        disc(out, pose, light, x0, y0, width);
        disc(out, pose, light, x1, y1, width);
    }

    private static void disc(VertexConsumer out, PoseStack pose, int light, float cx, float cy, float r) {
        // 16 wedges of π/8 (22.5°) close the full circle.
        for (int i = 0; i < 16; i++) {
            double a0 = i * Math.PI / 8, a1 = (i + 1) * Math.PI / 8;
            polygon(out, pose, light, new float[][] {
                    {cx, cy}, {cx + (float) Math.cos(a0) * r, cy + (float) Math.sin(a0) * r},
                    {cx + (float) Math.cos(a1) * r, cy + (float) Math.sin(a1) * r}});
        }
    }

    /** A filled convex polygon in black, fanned and drawn as quads like {@link #rect}. */
    private static void polygon(VertexConsumer out, PoseStack pose, int light, float[][] pts) {
        // The fan starts at pts[0], so the outline must be convex. n points give n - 2 triangles,
        // each sent as a quad with its last vertex repeated so every face has four vertices.
        for (int i = 1; i < pts.length - 1; i++) {
            for (float[] p : new float[][] {pts[0], pts[i], pts[i + 1], pts[i + 1]}) {
                vertex(out, pose, light, p[0], p[1], 0.7f, 0f, 0f, 0f);
            }
        }
    }

    private static void rect(VertexConsumer out, PoseStack pose, int light,
                             float x0, float y0, float x1, float y1, float z,
                             float r, float g, float b) {
        for (float[] p : new float[][] {{x0, y0}, {x1, y0}, {x1, y1}, {x0, y1}}) {
            vertex(out, pose, light, p[0], p[1], z, r, g, b);
        }
    }

    private static void vertex(VertexConsumer out, PoseStack pose, int light,
                               float x, float y, float z, float r, float g, float b) {
        // The normal (0, 0, 1) passes through the pose's normal matrix, so the lighting follows
        // each face's rotation.
        out.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_85950_(r, g, b, 1.0f)
                .m_7421_(0.5f, 0.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(pose.m_85850_().m_252943_(), 0, 0, 1).m_5752_();
    }

    private static final ResourceLocation WHITE =
            new ResourceLocation("minecraft", "textures/block/white_concrete.png");

    private Warning() {}
}
