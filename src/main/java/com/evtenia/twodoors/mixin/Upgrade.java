/*
 * Swaps the first CompoundTag argument of ChunkStorage.upgradeChunkTag for the value of m_6426_()
 * before the method body runs.
 */
package com.evtenia.twodoors.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.storage.ChunkStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ChunkStorage.class)
public abstract class Upgrade {
    /**
     * ordinal 0 with argsOnly selects the first CompoundTag parameter, not a local.
     */
    @ModifyVariable(
            method = { "upgradeChunkTag", "m_188288_" },
            at = @At("HEAD"),
            ordinal = 0,
            argsOnly = true,
            remap = false
    )
    private CompoundTag twodoors$copyBeforeUpgrade(CompoundTag stored) {
        // Every later use of the parameter in the method body sees this returned tag rather than
        // the caller's instance.
        return stored.m_6426_();
    }
}
