/*
 * Draws the entity as two flat textured quads, 0.9 wide and 0.9 tall, standing on its origin, with
 * one facing each way along z. The front texture is picked from the entity's tick count: angry or
 * smiling by the world-side rule, and speaking or idle by whether the sampled mouth amplitude
 * exceeds 0.12 during ticks 0 to 358.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.evtenia.twodoors.entity.Actor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

final class Freakity {
    private static ResourceLocation texture(String face) {
        return new ResourceLocation("twodoors", "textures/entity/freakity/freakity_" + face + ".png");
    }

    static void render(Actor e, float partial, PoseStack stack, MultiBufferSource buffers, int light) {
        int tick = e.getFreakityTicks();
        float amplitude = Mouth.sample(Minecraft.m_91087_().m_91098_(), "freakity", tick + partial);
        // Speaking needs both the tick window and enough amplitude, so tick 400 stays idle
        // whatever the amplitude.
        boolean speaking = tick >= 0 && tick < 359 && amplitude > 0.12F;
        String mood = com.evtenia.twodoors.world.Freakity.angry(tick) ? "angry" : "smiling";
        face(buffers.m_6299_(RenderType.m_110452_(texture(mood + (speaking ? "_speaking" : "_idle")))), stack.m_85850_(), light, false);
        face(buffers.m_6299_(RenderType.m_110452_(texture("back"))), stack.m_85850_(), light, true);
    }

    private static void face(VertexConsumer out, PoseStack.Pose pose, int light, boolean back) {
        // Front and back sit 0.006 either side of z 0 with opposite normals; reversing x on the
        // back flips its winding so it faces negative z without mirroring its texture.
        float z = back ? -0.006F : 0.006F;
        float n = back ? -1 : 1;
        float[][] corners = back
                ? new float[][] {{0.45F, 0, 0, 1}, {-0.45F, 0, 1, 1}, {-0.45F, 0.9F, 1, 0}, {0.45F, 0.9F, 0, 0}}
                : new float[][] {{-0.45F, 0, 0, 1}, {0.45F, 0, 1, 1}, {0.45F, 0.9F, 1, 0}, {-0.45F, 0.9F, 0, 0}};
        for (float[] v : corners) {
            out.m_252986_(pose.m_252922_(), v[0], v[1], z).m_6122_(255, 255, 255, 255).m_7421_(v[2], v[3])
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(pose.m_252943_(), 0, 0, n).m_5752_();
        }
    }
    private Freakity() {}
}
