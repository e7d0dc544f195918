// Plain stand-in for Minecraft 1.20.1's HumanoidModel: head, body, arms and legs posed by walking, looking and arm poses.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.IArmPoseTransformer;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> implements ArmedModel, HeadedModel {
    /** head, hat, body, rightArm, leftArm, rightLeg, leftLeg */
    public final ModelPart f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_;
    /** leftArmPose */
    public ArmPose f_102815_ = ArmPose.EMPTY;
    /** rightArmPose */
    public ArmPose f_102816_ = ArmPose.EMPTY;
    /** crouching */
    public boolean f_102817_;
    /** swimAmount */
    public float f_102818_;

    public HumanoidModel(ModelPart root) {
        super(RenderType::m_110458_);
        f_102808_ = root.m_171324_("head");
        f_102809_ = root.m_171324_("hat");
        f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        f_102814_ = root.m_171324_("left_leg");
    }

    /** createMesh(deformation, yOffset) */
    public static MeshDefinition m_170681_(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4F, -8F, -4F, 8F, 8F, 8F, grow), PartPose.m_171419_(0F, yOffset, 0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-4F, -8F, -4F, 8F, 8F, 8F, grow.m_171469_(0.5F)), PartPose.m_171419_(0F, yOffset, 0F));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-4F, 0F, -2F, 8F, 12F, 4F, grow), PartPose.m_171419_(0F, yOffset, 0F));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-3F, -2F, -2F, 4F, 12F, 4F, grow), PartPose.m_171419_(-5F, 2F + yOffset, 0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171480_().m_171488_(-1F, -2F, -2F, 4F, 12F, 4F, grow), PartPose.m_171419_(5F, 2F + yOffset, 0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2F, 0F, -2F, 4F, 12F, 4F, grow), PartPose.m_171419_(-1.9F, 12F + yOffset, 0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171480_().m_171488_(-2F, 0F, -2F, 4F, 12F, 4F, grow), PartPose.m_171419_(1.9F, 12F + yOffset, 0F));
        return mesh;
    }

    protected Iterable<ModelPart> parts() { return List.of(f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_); }

    /** getHead() */
    @Override
    public ModelPart m_5585_() { return f_102808_; }

    /** setAllVisible(visible) */
    public void m_8009_(boolean visible) { for (ModelPart part : parts()) part.f_104207_ = visible; }

    /** getArm(arm) */
    protected ModelPart m_102851_(HumanoidArm arm) { return arm == HumanoidArm.LEFT ? f_102812_ : f_102811_; }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180F);
        f_102810_.f_104204_ = 0F;
        float swing = limbSwing * 0.6662F;
        // crouching and swimAmount are never read here, and Minecraft's idle arm bobbing is left
        // out.
        f_102811_.f_104203_ = (float) Math.cos(swing + Math.PI) * 2F * limbSwingAmount * 0.5F;
        f_102812_.f_104203_ = (float) Math.cos(swing) * 2F * limbSwingAmount * 0.5F;
        f_102811_.f_104204_ = f_102812_.f_104204_ = 0F;
        f_102811_.f_104205_ = f_102812_.f_104205_ = 0F;
        f_102813_.f_104203_ = (float) Math.cos(swing) * 1.4F * limbSwingAmount;
        f_102814_.f_104203_ = (float) Math.cos(swing + Math.PI) * 1.4F * limbSwingAmount;
        f_102813_.f_104204_ = f_102814_.f_104204_ = 0F;
        if (f_102609_) {
            f_102811_.f_104203_ -= (float) Math.PI / 5F;
            f_102812_.f_104203_ -= (float) Math.PI / 5F;
            // Riding only lifts the legs; Minecraft also turns them outward with yaw and roll.
            f_102813_.f_104203_ = f_102814_.f_104203_ = -1.4137167F;
        }
        poseArm(entity, HumanoidArm.RIGHT, f_102816_);
        poseArm(entity, HumanoidArm.LEFT, f_102815_);
        if (f_102608_ > 0F) {
            ModelPart arm = m_102851_(entity.m_5737_());
            // Only the main arm's pitch drops, by sin(attackTime·π)·1.2, e.g. 1.2 radians at
            // attackTime 0.5; Minecraft's attack swing also turns the body and the other arm.
            arm.f_104203_ -= (float) Math.sin(f_102608_ * Math.PI) * 1.2F;
        }
        f_102809_.m_104315_(f_102808_);
    }

    private void poseArm(T entity, HumanoidArm arm, ArmPose pose) {
        ModelPart part = m_102851_(arm);
        // BLOCK is posed like ITEM, and THROW_SPEAR, CROSSBOW_CHARGE and SPYGLASS keep the walk
        // pose; Minecraft gives each its own pose.
        if (pose.transformer != null) pose.transformer.applyTransform(this, entity, arm);
        else if (pose == ArmPose.ITEM || pose == ArmPose.BLOCK) part.f_104203_ = part.f_104203_ * 0.5F - (float) Math.PI / 10F;
        else if (pose == ArmPose.BOW_AND_ARROW || pose == ArmPose.CROSSBOW_HOLD) {
            // Only the posed arm follows the head; Minecraft's bow and crossbow poses aim both
            // arms.
            part.f_104203_ = f_102808_.f_104203_ - (float) Math.PI / 2F;
            part.f_104204_ = f_102808_.f_104204_;
        }
    }

    /** copyPropertiesTo(humanoid) */
    public void m_102872_(HumanoidModel<T> other) {
        super.m_102624_(other);
        other.f_102815_ = f_102815_;
        other.f_102816_ = f_102816_;
        other.f_102817_ = f_102817_;
        other.f_102808_.m_104315_(f_102808_);
        other.f_102809_.m_104315_(f_102809_);
        other.f_102810_.m_104315_(f_102810_);
        other.f_102811_.m_104315_(f_102811_);
        other.f_102812_.m_104315_(f_102812_);
        other.f_102813_.m_104315_(f_102813_);
        other.f_102814_.m_104315_(f_102814_);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        pose.m_85836_();
        if (f_102610_) {
            // Every part shrinks by 0.75 here; Minecraft scales a young model's head that way but
            // draws the body and limbs at half size.
            pose.m_85841_(0.75F, 0.75F, 0.75F);
            pose.m_252880_(0F, 1F, 0F);
        }
        for (ModelPart part : parts()) part.m_104306_(pose, consumer, light, overlay, r, g, b, a);
        pose.m_85849_();
    }

    /** translateToHand(arm, pose) */
    @Override
    public void m_6002_(HumanoidArm arm, PoseStack pose) { m_102851_(arm).m_104299_(pose); }

    /** An arm pose; Forge lets mods add their own with a transformer. */
    public static final class ArmPose {
        /**
         * Minecraft's TOOT_HORN and BRUSH poses are missing.
         */
        public static final ArmPose EMPTY = new ArmPose("EMPTY", false, null);
        public static final ArmPose ITEM = new ArmPose("ITEM", false, null);
        public static final ArmPose BLOCK = new ArmPose("BLOCK", false, null);
        public static final ArmPose BOW_AND_ARROW = new ArmPose("BOW_AND_ARROW", true, null);
        public static final ArmPose THROW_SPEAR = new ArmPose("THROW_SPEAR", false, null);
        public static final ArmPose CROSSBOW_CHARGE = new ArmPose("CROSSBOW_CHARGE", true, null);
        public static final ArmPose CROSSBOW_HOLD = new ArmPose("CROSSBOW_HOLD", true, null);
        public static final ArmPose SPYGLASS = new ArmPose("SPYGLASS", false, null);
        private final String name;
        private final boolean twoHanded;
        final IArmPoseTransformer transformer;

        private ArmPose(String name, boolean twoHanded, IArmPoseTransformer transformer) {
            this.name = name;
            this.twoHanded = twoHanded;
            this.transformer = transformer;
        }

        /** Forge's create(name, twoHanded, transformer) */
        public static ArmPose create(String name, boolean twoHanded, IArmPoseTransformer transformer) { return new ArmPose(name, twoHanded, transformer); }

        /** isTwoHanded() */
        public boolean m_102897_() { return twoHanded; }

        public String name() { return name; }

        @Override
        public String toString() { return name; }
    }
}
