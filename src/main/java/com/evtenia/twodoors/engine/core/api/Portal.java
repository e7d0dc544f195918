/*
 * Static entry points that forward to the engine. setPortalTransformation fills in a portal's
 * destination, rotation and scale, the chunk loader pair goes to Tracker, and teleportEntity goes
 * to Teleportation.
 */
package com.evtenia.twodoors.engine.core.api;

import com.evtenia.twodoors.engine.core.chunk_loading.Loader;
import com.evtenia.twodoors.engine.core.chunk_loading.Tracker;
import com.evtenia.twodoors.engine.core.teleportation.Teleportation;
import com.evtenia.twodoors.engine.util.my_util.Quaternion;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * What the mod uses of the engine: portal set-up, chunk loaders per player and teleporting.
 */
public final class Portal {
    /** A null rotation means none. */
    public static void setPortalTransformation(com.evtenia.twodoors.engine.core.portal.Portal portal, ResourceKey<Level> destDim, Vec3 destPos, @Nullable Quaternion rotation, double scale) {
        // All four setters run on every call, so a null rotation is passed on rather than skipped.
        portal.setDestinationDimension(destDim);
        portal.setDestination(destPos);
        portal.setRotation(rotation);
        portal.setScale(scale);
    }

    /**
     * Tracker forces the loader's chunks at once. Removing a loader the player does not hold is
     * ignored.
     */
    public static void addChunkLoaderForPlayer(ServerPlayer player, Loader loader) { Tracker.add(player, loader); }

    public static void removeChunkLoaderForPlayer(ServerPlayer player, Loader loader) { Tracker.remove(player, loader); }

    public static void teleportEntity(Entity entity, ServerLevel targetLevel, Vec3 pos) { Teleportation.teleport(entity, targetLevel, pos); }

    private Portal() {}
}
