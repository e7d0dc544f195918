/*
 * After Discovery.updateViewDistance finishes, overwrites its static viewDistance with
 * Info.getRenderDistance. This happens only while a portal is rendering and desertView returns
 * true.
 */
package com.evtenia.twodoors.mixin;

import com.evtenia.twodoors.engine.core.render.Discovery;
import com.evtenia.twodoors.engine.core.render.Portal;
import com.evtenia.twodoors.engine.core.render.context_management.Info;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Discovery.class, remap = false)
public abstract class Peephole {
    @Shadow
    private static int viewDistance;

    /**
     * TAIL runs after the method has computed its own value, so this override wins.
     */
    @Inject(method = "updateViewDistance", at = @At("TAIL"))
    private static void keepFilmedDistance(CallbackInfo ci) {
        // Both conditions must hold; otherwise the computed distance is kept.
        if (Portal.isRendering() && com.evtenia.twodoors.client.Peephole.desertView()) {
            viewDistance = Info.getRenderDistance();
        }
    }
}
