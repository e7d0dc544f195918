/*
 * Holds at most one pending placement from the server. acceptSynchronizationDataFromServer records
 * it and either applies it at once or tries it through tick. tick only places the player once the
 * player's level key equals the pending dimension, so it must keep being called until the
 * dimension change has happened. A newer placement replaces an older one that is still waiting.
 */
package com.evtenia.twodoors.engine.core.teleportation;

import com.evtenia.twodoors.engine.util.my_util.With;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Client side of a teleport: the server says where it put the client's player, and the client
 * player is placed there once it is in that dimension.
 */
public final class Manager {
    @Nullable private static With<Vec3> pending;

    /** forceAccept places the player at once, even before its dimension has changed. */
    public static void acceptSynchronizationDataFromServer(ResourceKey<Level> dimension, Vec3 pos, boolean forceAccept) {
        pending = new With<>(dimension, pos);
        // With forceAccept and no player, the pending placement is dropped and nothing is moved.
        if (forceAccept) place(Minecraft.m_91087_().f_91074_, pos);
        else tick();
    }

    public static void tick() {
        Entity player = Minecraft.m_91087_().f_91074_;
        // Does nothing while nothing is pending, there is no player, or the player is still in
        // another dimension.
        if (pending == null || player == null || !player.m_9236_().m_46472_().equals(pending.dimension())) return;
        place(player, pending.value());
    }

    private static void place(@Nullable Entity player, Vec3 pos) {
        // Cleared before the null check, so a placement is used at most once and is dropped when
        // there is no player.
        pending = null;
        if (player == null) return;
        player.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // The old position is set equal to the new one, as Teleportation.settle does, so no
        // movement from the earlier spot is seen.
        player.f_19854_ = pos.f_82479_;
        player.f_19855_ = pos.f_82480_;
        player.f_19856_ = pos.f_82481_;
    }

    private Manager() {}
}
