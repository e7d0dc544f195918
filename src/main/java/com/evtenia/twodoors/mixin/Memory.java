/*
 * Runs ahead of Garbage.check. If hasReserve accepts the runtime's memory figures, it clears
 * Garbage's memoryNotEnough flag and skips the original check. Otherwise the original check runs
 * unchanged.
 */
package com.evtenia.twodoors.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.evtenia.twodoors.engine.core.miscellaneous.Garbage", remap = false)
public abstract class Memory {
    /**
     * Static flag in Garbage, written directly so that a skipped check still leaves it false.
     */
    @Shadow
    private static boolean memoryNotEnough;

    @Inject(method = "check", at = @At("HEAD"), cancellable = true)
    private static void twodoors$countUncommittedHeap(CallbackInfo ci) {
        Runtime runtime = Runtime.getRuntime();
        // The three raw byte counts are passed unchanged. maxMemory is Long.MAX_VALUE when the JVM
        // has no limit.
        if (com.evtenia.twodoors.Memory.hasReserve(
                runtime.maxMemory(),
                runtime.totalMemory(),
                runtime.freeMemory()
        )) {
            memoryNotEnough = false;
            ci.cancel();
        }
    }
}
