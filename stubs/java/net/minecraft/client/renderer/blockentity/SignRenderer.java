// Plain stand-in for Minecraft 1.20.1's SignRenderer: a board with the front and back lines of text.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;

public class SignRenderer implements BlockEntityRenderer<SignBlockEntity> {
    /**
     * Fixed oak texture for every sign; Minecraft picks it by the sign's wood type.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/signs/oak.png");
    private final ModelPart board;
    private final Font font;

    public SignRenderer(BlockEntityRendererProvider.Context context) {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("sign", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-12F, -14F, -1F, 24F, 12F, 2F), PartPose.f_171404_);
        this.board = LayerDefinition.m_171565_(mesh, 64, 32).m_171564_();
        this.font = context.m_173586_();
    }

    @Override
    public void m_6922_(SignBlockEntity sign, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        pose.m_85836_();
        // No rotation for the block's facing or standing angle, which Minecraft applies here.
        pose.m_252880_(0.5F, 0.5F, 0.5F);
        pose.m_85841_(0.6666667F, -0.6666667F, -0.6666667F);
        board.m_104301_(pose, buffers.m_6299_(RenderType.m_110446_(TEXTURE)), light, overlay);
        text(sign.m_277142_(), pose, buffers, light, false);
        text(sign.m_277159_(), pose, buffers, light, true);
        pose.m_85849_();
    }

    private void text(SignText text, PoseStack pose, MultiBufferSource buffers, int light, boolean back) {
        pose.m_85836_();
        if (back) pose.m_252781_(Axis.f_252436_.m_252977_(180F));
        pose.m_252880_(0F, -0.5F, 0.07F);
        pose.m_85841_(0.010416667F, 0.010416667F, 0.010416667F);
        Component[] lines = text.m_276945_(false);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].getString();
            if (line.isEmpty()) continue;
            // Always opaque black; Minecraft uses the text's dye colour and glow.
            font.m_272077_(line, -font.m_92895_(line) / 2F, i * 10 - 20, 0xFF000000, false, pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, light);
        }
        pose.m_85849_();
    }
}
