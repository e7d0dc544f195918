/*
 * In levels that Sessions marks as protected, calls m_150378_(0.0f) on the FoodData both before
 * and after its tick. This zeroes the value on the way in and again after the tick has run.
 */
package com.evtenia.twodoors.mixin;

import com.evtenia.twodoors.world.Sessions;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FoodData.class, remap = false)
public abstract class Hunger {
    /**
     * Zeroing at HEAD means the tick starts from 0.0 in a protected level.
     */
    @Inject(method = { "tick", "m_38710_" }, at = @At("HEAD"), remap = false)
    private void twodoors$keepSceneFood(Player player, CallbackInfo callback) {
        // The double cast is needed because the mixin class is not a FoodData at compile time.
        if (Sessions.protectedLevel(player.m_9236_())) {
            ((FoodData) (Object) this).m_150378_(0.0f);
        }
    }

    /**
     * Zeroing again at RETURN clears whatever the tick itself added.
     */
    @Inject(method = { "tick", "m_38710_" }, at = @At("RETURN"), remap = false)
    private void twodoors$clearSceneExhaustion(Player player, CallbackInfo callback) {
        if (Sessions.protectedLevel(player.m_9236_())) {
            ((FoodData) (Object) this).m_150378_(0.0f);
        }
    }
}
