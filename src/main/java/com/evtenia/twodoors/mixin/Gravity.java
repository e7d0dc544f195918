/*
 * Skips FallingBlock's scheduled tick in levels that Sessions marks as protected. The arrival
 * stage's dimension is excluded and keeps normal falling blocks. Levels that are not protected are
 * never affected.
 */
package com.evtenia.twodoors.mixin;

import com.evtenia.twodoors.world.Sessions;
import com.evtenia.twodoors.world.Stage;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FallingBlock.class, remap = false)
public abstract class Gravity {
    /**
     * Both method names are listed so the hook matches whichever name is present at runtime.
     */
    @Inject(
            method = { "tick", "m_213897_" },
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void twodoors$preserveSceneTerrain(
            BlockState state,
            ServerLevel level,
            BlockPos pos,
            RandomSource random,
            CallbackInfo callback
    ) {
        // Both conditions must hold: the level is protected and it is not the arrival dimension.
        if (Sessions.protectedLevel(level)
                && !level.m_46472_().equals(Stage.ARRIVAL.dimension())) {
            callback.cancel();
        }
    }
}
