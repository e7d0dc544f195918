/*
 * Accessor interface that generates setters for Projectile's ownerUUID and cachedOwner fields. It
 * is used by casting a projectile to Owner.
 */
package com.evtenia.twodoors.mixin;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(net.minecraft.world.entity.projectile.Projectile.class)
public interface Owner {
    @Accessor("ownerUUID")
    void twodoorsSetOwnerId(UUID id);

    @Accessor("cachedOwner")
    void twodoorsSetCachedOwner(Entity owner);
}
