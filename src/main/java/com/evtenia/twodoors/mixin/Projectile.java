/*
 * Adds the Pearl method to every Projectile, which nulls both the owner UUID and the cached owner
 * entity.
 */
package com.evtenia.twodoors.mixin;

import com.evtenia.twodoors.world.Pearl;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = net.minecraft.world.entity.projectile.Projectile.class, remap = false)
public abstract class Projectile implements Pearl {
    /**
     * Aliases let the shadow bind by either field name.
     */
    @Shadow(aliases = "f_37244_", remap = false)
    private UUID ownerUUID;

    @Shadow(aliases = "f_150163_", remap = false)
    private Entity cachedOwner;

    @Unique
    @Override
    public void twodoorsClearConsumedOwner() {
        // Both fields are cleared together, so neither the stored id nor the cached entity still
        // names an owner.
        ownerUUID = null;
        cachedOwner = null;
    }
}
