/*
 * Builds a quadruped from a body, a head with snout and two ears, four legs and a tail, on a 64 by
 * 64 texture. The constructor bakes the mesh and keeps handles only to the head and the legs,
 * since those are the parts that are animated. The ears move with the head as its children, and
 * the tail keeps its baked tilt.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.evtenia.twodoors.entity.Actor;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/** Small procedural quadruped model; the horse variant raises the head and tail. */
public final class Animal extends EntityModel<Actor> {
	private final ModelPart root;
	private final ModelPart head;
	private final ModelPart frontLeft;
	private final ModelPart frontRight;
	private final ModelPart backLeft;
	private final ModelPart backRight;

	public Animal(boolean horse) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition parts = mesh.m_171576_();
		parts.m_171599_("body", CubeListBuilder.m_171558_()
				.m_171514_(18, 18).m_171481_(-5F, -5F, -8F, 10F, 10F, 18F), PartPose.m_171419_(0F, 8F, 0F));
		// The head holds two boxes, the skull and then the snout. The horse pivot sits at y 3
		// rather than 7, which lifts the head four units.
		PartDefinition headPart = parts.m_171599_("head", CubeListBuilder.m_171558_()
				.m_171514_(0, 0).m_171481_(-3F, -9F, -5F, 6F, 9F, 6F)
				.m_171514_(0, 18).m_171481_(-2.5F, -4F, -10F, 5F, 4F, 6F),
				PartPose.m_171419_(0F, horse ? 3F : 7F, -7F));
		headPart.m_171599_("left_ear", CubeListBuilder.m_171558_().m_171514_(0, 0)
				.m_171481_(-1F, -4F, -1F, 2F, 4F, 2F), PartPose.m_171419_(2F, -8F, -1F));
		headPart.m_171599_("right_ear", CubeListBuilder.m_171558_().m_171514_(0, 0)
				.m_171481_(-1F, -4F, -1F, 2F, 4F, 2F), PartPose.m_171419_(-2F, -8F, -1F));
		// Each leg is placed by its name: left legs at x 3.5 and right at -3.5, front legs at z -6
		// and back at z 7. So front_right lands at (-3.5, 12, -6).
		for (String name : new String[]{"front_left", "front_right", "back_left", "back_right"}) {
			boolean left = name.endsWith("left");
			boolean front = name.startsWith("front");
			parts.m_171599_(name, CubeListBuilder.m_171558_().m_171514_(0, 32)
					.m_171481_(-1.5F, 0F, -1.5F, 3F, 12F, 3F),
					PartPose.m_171419_(left ? 3.5F : -3.5F, 12F, front ? -6F : 7F));
		}
		// The tail pitch is in radians and differs by variant: 0.9 for the horse and -0.35
		// otherwise.
		parts.m_171599_("tail", CubeListBuilder.m_171558_().m_171514_(12, 32)
				.m_171481_(-1F, -1F, 0F, 2F, 2F, 8F), PartPose.m_171423_(0F, 5F, 8F, horse ? 0.9F : -0.35F, 0F, 0F));
		root = LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
		head = root.m_171324_("head");
		frontLeft = root.m_171324_("front_left");
		frontRight = root.m_171324_("front_right");
		backLeft = root.m_171324_("back_left");
		backRight = root.m_171324_("back_right");
	}

	@Override
	public void m_6973_(Actor entity, float walk, float speed, float age, float headYaw, float headPitch) {
		// Head angles arrive in degrees and are converted to radians.
		head.f_104204_ = headYaw * 0.017453292F;
		head.f_104203_ = headPitch * 0.017453292F;
		// Diagonal legs swing together, and the other diagonal is offset by π. At walk 0 and speed
		// 1, one pair sits at 1.4 rad and the other at -1.4. At speed 0 every leg hangs straight.
		frontLeft.f_104203_ = backRight.f_104203_ = Mth.m_14089_(walk * 0.6662F) * 1.4F * speed;
		frontRight.f_104203_ = backLeft.f_104203_ = Mth.m_14089_(walk * 0.6662F + 3.1415927F) * 1.4F * speed;
	}

	@Override
	public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float red, float green, float blue, float alpha) {
		root.m_104306_(pose, buffer, light, overlay, red, green, blue, alpha);
	}
}
