// Plain stand-in for Minecraft 1.20.1's ModelBlockRenderer: puts a baked model's quads into a VertexConsumer.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public class ModelBlockRenderer {
    /** renderModel(pose, consumer, state, model, r, g, b, light, overlay) */
    public void m_111067_(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model, float r, float g, float b, int light, int overlay) {
        renderModel(pose, consumer, state, model, r, g, b, light, overlay, ModelData.EMPTY, null);
    }

    /** Forge's renderModel with model data and render type. */
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model, float r, float g, float b, int light, int overlay, ModelData data, RenderType renderType) {
        // Seeded once for all seven getQuads calls; Minecraft reseeds to 42 before each call, so
        // each face starts from the same sequence.
        RandomSource random = RandomSource.m_216335_(42L);
        for (Direction side : Direction.values()) quads(pose, consumer, model.getQuads(state, side, random, data, renderType), r, g, b, light, overlay);
        quads(pose, consumer, model.getQuads(state, null, random, data, renderType), r, g, b, light, overlay);
    }

    private static void quads(PoseStack.Pose pose, VertexConsumer consumer, Iterable<BakedQuad> quads, float r, float g, float b, int light, int overlay) {
        for (BakedQuad quad : quads) {
            // Tint channels pass through unclamped; Minecraft clamps each one to 0..1 first.
            float qr = quad.m_111304_() ? r : 1F, qg = quad.m_111304_() ? g : 1F, qb = quad.m_111304_() ? b : 1F;
            consumer.putBulkData(pose, quad, qr, qg, qb, 1F, light, overlay, false);
        }
    }
}
