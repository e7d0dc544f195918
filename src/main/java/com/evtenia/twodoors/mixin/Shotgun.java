/*
 * Checks before ItemInHandLayer draws an item for one arm. It asks the client Shotgun class
 * whether that arm is a supporting hand, and skips the draw if so.
 */
package com.evtenia.twodoors.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ItemInHandLayer.class, remap = false)
public abstract class Shotgun {
    /**
     * Both names are listed so the hook matches either method name at runtime.
     */
    @Inject(
            method = { "renderArmWithItem", "m_117184_" },
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void supportBarrels(
            LivingEntity entity,
            ItemStack item,
            ItemDisplayContext display,
            HumanoidArm arm,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            CallbackInfo callback
    ) {
        // Only entity and arm reach the decision; the other parameters are ignored. Cancelling
        // skips the whole body for this arm only, so a separate call for the other arm still
        // renders its item.
        if (com.evtenia.twodoors.client.Shotgun.supportHandItem(entity, arm)) {
            callback.cancel();
        }
    }
}
