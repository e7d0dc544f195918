/*
 * After WorldCreationUiState is constructed without a seed, fills its seed text through m_267759_
 * with the fixed number from Seed.java. The screen then starts out showing the seed that world
 * creation will use.
 */
package com.evtenia.twodoors.mixin;

import java.nio.file.Path;
import java.util.Optional;
import java.util.OptionalLong;

import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WorldCreationUiState.class, remap = false)
public abstract class World {
    @Inject(
            method = "<init>",
            at = @At("RETURN"),
            remap = false
    )
    private void twodoors$showDefaultSeed(
            Path source,
            WorldCreationContext context,
            Optional<ResourceKey<WorldPreset>> preset,
            OptionalLong seed,
            CallbackInfo callback
    ) {
        // A seed that is present keeps what the constructor set.
        if (seed.isEmpty()) {
            ((WorldCreationUiState) (Object) this)
                    .m_267759_(Long.toString(1155102226436184063L));
        }
    }
}
