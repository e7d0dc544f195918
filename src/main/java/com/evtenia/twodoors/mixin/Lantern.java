/*
 * Post-processes EntityRenderer's packed light value. The level, m_7371_(partial) and the value
 * already computed go to Torch.packed, and its result becomes the return value.
 */
package com.evtenia.twodoors.mixin;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = EntityRenderer.class, remap = false)
public abstract class Lantern {
    /**
     * Injecting at RETURN with cancellable = true lets getReturnValue read the computed light and
     * setReturnValue replace it.
     */
    @Inject(
            method = { "getPackedLightCoords(Lnet/minecraft/world/entity/Entity;F)I", "m_114505_(Lnet/minecraft/world/entity/Entity;F)I" },
            at = @At("RETURN"),
            cancellable = true,
            remap = false
    )
    private void carriedLight(Entity entity, float partial, CallbackInfoReturnable<Integer> result) {
        // There is no entity filter here, so every call routes through Torch.packed, which decides
        // whether to change the value.
        result.setReturnValue(com.evtenia.twodoors.client.Torch.packed(entity.m_9236_(), entity.m_7371_(partial), result.getReturnValue()));
    }
}
