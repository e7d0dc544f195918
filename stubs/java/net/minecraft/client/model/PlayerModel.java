// Plain stand-in for Minecraft 1.20.1's PlayerModel: the humanoid with sleeves, trousers and jacket.
package net.minecraft.client.model;

import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /** leftSleeve, rightSleeve, leftPants, rightPants, jacket */
    public final ModelPart f_103374_, f_103375_, f_103376_, f_103377_, f_103378_;
    /** slim */
    private final boolean f_103380_;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.f_103380_ = slim;
        f_103374_ = root.m_171324_("left_sleeve");
        f_103375_ = root.m_171324_("right_sleeve");
        f_103376_ = root.m_171324_("left_pants");
        f_103377_ = root.m_171324_("right_pants");
        f_103378_ = root.m_171324_("jacket");
    }

    /** createMesh(deformation, slim) */
    public static MeshDefinition m_170825_(CubeDeformation grow, boolean slim) {
        // Unlike Minecraft's PlayerModel, this mesh has no ear or cloak parts, so the baked layer
        // has neither and the constructor looks up neither.
        MeshDefinition mesh = HumanoidModel.m_170681_(grow, 0F);
        PartDefinition root = mesh.m_171576_();
        float arm = slim ? 3F : 4F, y = slim ? 2.5F : 2F;
        CubeDeformation outer = grow.m_171469_(0.25F);
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(32, 48).m_171488_(-1F, -2F, -2F, arm, 12F, 4F, grow), PartPose.m_171419_(5F, y, 0F));
        root.m_171599_("left_sleeve", CubeListBuilder.m_171558_().m_171514_(48, 48).m_171488_(-1F, -2F, -2F, arm, 12F, 4F, outer), PartPose.m_171419_(5F, y, 0F));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-arm + 1F, -2F, -2F, arm, 12F, 4F, grow), PartPose.m_171419_(-5F, y, 0F));
        root.m_171599_("right_sleeve", CubeListBuilder.m_171558_().m_171514_(40, 32).m_171488_(-arm + 1F, -2F, -2F, arm, 12F, 4F, outer), PartPose.m_171419_(-5F, y, 0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(16, 48).m_171488_(-2F, 0F, -2F, 4F, 12F, 4F, grow), PartPose.m_171419_(1.9F, 12F, 0F));
        root.m_171599_("left_pants", CubeListBuilder.m_171558_().m_171514_(0, 48).m_171488_(-2F, 0F, -2F, 4F, 12F, 4F, outer), PartPose.m_171419_(1.9F, 12F, 0F));
        root.m_171599_("right_pants", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171488_(-2F, 0F, -2F, 4F, 12F, 4F, outer), PartPose.m_171419_(-1.9F, 12F, 0F));
        root.m_171599_("jacket", CubeListBuilder.m_171558_().m_171514_(16, 32).m_171488_(-4F, 0F, -2F, 8F, 12F, 4F, outer), PartPose.f_171404_);
        return mesh;
    }

    public boolean slim() { return f_103380_; }

    @Override
    protected Iterable<ModelPart> parts() {
        return List.of(f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_, f_103374_, f_103375_, f_103376_, f_103377_, f_103378_);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Minecraft's setupAnim also places the cloak for crouching and chest armour; with no
        // cloak this one only copies each outer layer's pose from its limb.
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        f_103376_.m_104315_(f_102814_);
        f_103377_.m_104315_(f_102813_);
        f_103374_.m_104315_(f_102812_);
        f_103375_.m_104315_(f_102811_);
        f_103378_.m_104315_(f_102810_);
    }

    @Override
    public void m_8009_(boolean visible) {
        super.m_8009_(visible);
        for (ModelPart part : List.of(f_103374_, f_103375_, f_103376_, f_103377_, f_103378_)) part.f_104207_ = visible;
    }
}
