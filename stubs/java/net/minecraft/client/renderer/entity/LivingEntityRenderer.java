// Plain stand-in for Minecraft 1.20.1's LivingEntityRenderer: poses a model from a living entity, draws it and its layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    /** model */
    protected M f_115290_;
    /** layers */
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    /** addLayer(layer) */
    public final boolean m_115326_(RenderLayer<T, M> layer) { return f_115291_.add(layer); }

    /** getModel() */
    @Override
    public M m_7200_() { return f_115290_; }

    /** The layers added so far. */
    public List<RenderLayer<T, M>> layers() { return List.copyOf(f_115291_); }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        f_115290_.f_102608_ = entity.m_21324_(partialTick);
        f_115290_.f_102609_ = entity.m_20159_();
        // Always false here, where Minecraft sets it from isBaby().
        f_115290_.f_102610_ = false;
        float bodyRot = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float headRot = Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_);
        float netHeadYaw = Mth.m_14177_(headRot - bodyRot);
        float headPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        float age = entity.f_19797_ + partialTick;
        pose.m_252781_(Axis.f_252436_.m_252977_(180F - bodyRot));
        pose.m_85841_(-1F, -1F, 1F);
        // Minecraft calls setupRotations before scale, which adds the death topple, sleeping and
        // spin poses; this stub goes straight to scale.
        m_7546_(entity, pose, partialTick);
        pose.m_252880_(0F, -1.501F, 0F);
        float limbSwing = entity.f_267362_.m_267590_(partialTick);
        float limbSwingAmount = Math.min(1F, entity.f_267362_.m_267711_(partialTick));
        f_115290_.m_6839_(entity, limbSwing, limbSwingAmount, partialTick);
        f_115290_.m_6973_(entity, limbSwing, limbSwingAmount, age, netHeadYaw, headPitch);
        boolean visible = !entity.m_20145_();
        if (visible) {
            RenderType type = f_115290_.m_103119_(m_5478_(entity));
            // The overlay here has u fixed at 0, and v tests only hurt time; Minecraft uses the
            // white-overlay progress and also counts dying.
            f_115290_.m_7695_(pose, buffers.m_6299_(type), light, OverlayTexture.m_118093_(0, OverlayTexture.m_118096_(entity.f_20916_ > 0)), 1F, 1F, 1F, 1F);
        }
        if (!entity.m_5833_()) {
            for (RenderLayer<T, M> layer : f_115291_) layer.m_6494_(pose, buffers, light, entity, limbSwing, limbSwingAmount, partialTick, age, netHeadYaw, headPitch);
        }
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    /** scale(entity, pose, partialTick) */
    protected void m_7546_(T entity, PoseStack pose, float partialTick) { }
}
