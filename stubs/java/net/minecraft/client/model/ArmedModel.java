// Plain stand-in for Minecraft 1.20.1's ArmedModel: a model with hands to hold items.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.HumanoidArm;

public interface ArmedModel {
    /** translateToHand(arm, pose) */
    void m_6002_(HumanoidArm arm, PoseStack pose);
}
