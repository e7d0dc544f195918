/*
 * Pins world creation to one fixed seed. Default world options are built with that seed, and a
 * blank seed string parses to the same number. World.java shows the same number in the creation
 * screen.
 */
package com.evtenia.twodoors.mixin;

import java.util.OptionalLong;

import net.minecraft.world.level.levelgen.WorldOptions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WorldOptions.class, remap = false)
public abstract class Seed {
    @Inject(
            method = { "defaultWithRandomSeed", "m_247394_" },
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void twodoors$defaultWorld(CallbackInfoReturnable<WorldOptions> callback) {
        // WorldOptions takes (seed, generateStructures, generateBonusChest): structures on, bonus
        // chest off.
        callback.setReturnValue(new WorldOptions(
                1155102226436184063L,
                true,
                false
        ));
    }

    @Inject(
            method = { "parseSeed", "m_261063_" },
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void twodoors$blankSeed(
            String text,
            CallbackInfoReturnable<OptionalLong> callback
    ) {
        // isBlank is true for "" and for whitespace only; any other text falls through to the
        // original parser, and null text would throw here.
        if (text.isBlank()) {
            callback.setReturnValue(OptionalLong.of(1155102226436184063L));
        }
    }
}
