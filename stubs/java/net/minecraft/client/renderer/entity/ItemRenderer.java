// Plain stand-in for Minecraft 1.20.1's ItemRenderer: draws an item as its block's model or as a flat textured card.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.joml.Matrix4f;

public class ItemRenderer {
    private final BlockRenderDispatcher blocks;

    public ItemRenderer(BlockRenderDispatcher blocks) { this.blocks = blocks; }

    /** renderStatic(stack, context, light, overlay, pose, buffers, level, seed) */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose, MultiBufferSource buffers, Level level, int seed) {
        m_269491_(null, stack, context, false, pose, buffers, level, light, overlay, seed);
    }

    /** renderStatic(entity, stack, context, leftHand, pose, buffers, level, light, overlay, seed) */
    public void m_269491_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        if (stack.m_41619_()) return;
        pose.m_85836_();
        pose.m_252880_(-0.5F, -0.5F, -0.5F);
        // Display context, hand, entity, level and seed are ignored here; Minecraft draws the
        // item's baked model with its transform for the display context.
        if (stack.m_41720_() instanceof BlockItem block) {
            blocks.m_110912_(block.m_40614_().m_49966_(), pose, buffers, light, overlay);
        } else {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            TextureAtlasSprite sprite = Minecraft.atlas(TextureAtlas.f_118259_).m_118316_(new ResourceLocation(id.m_135827_(), "item/" + id.m_135815_()));
            VertexConsumer out = buffers.m_6299_(Sheets.m_110790_());
            Matrix4f m = pose.m_85850_().m_252922_();
            float z0 = 7.5F / 16F, z1 = 8.5F / 16F;
            // A non-block item is only a front and back face of its sprite; Minecraft's generated
            // item models also add edge faces that give it thickness.
            card(out, pose, m, sprite, z1, 0F, 0F, 1F, light, overlay);
            card(out, pose, m, sprite, z0, 0F, 0F, -1F, light, overlay);
        }
        pose.m_85849_();
    }

    private static void card(VertexConsumer out, PoseStack pose, Matrix4f m, TextureAtlasSprite s, float z, float nx, float ny, float nz, int light, int overlay) {
        float[][] corners = nz > 0 ? new float[][]{{0, 0}, {1, 0}, {1, 1}, {0, 1}} : new float[][]{{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (float[] c : corners) {
            out.m_252986_(m, c[0], c[1], z).m_85950_(1F, 1F, 1F, 1F).m_7421_(s.m_118367_(c[0] * 16), s.m_118393_((1 - c[1]) * 16))
                    .m_86008_(overlay).m_85969_(light).m_252939_(pose.m_85850_().m_252943_(), nx, ny, nz).m_5752_();
        }
    }
}
