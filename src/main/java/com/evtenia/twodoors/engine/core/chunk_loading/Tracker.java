/*
 * Keeps each player's chunk loaders in a static map keyed by the player's UUID, and forces or
 * releases chunks in each loader's dimension to match. add records the loader and forces its whole
 * square. remove drops the loader from the list first, so held, which scans every player's
 * remaining loaders, no longer counts it. It then releases only the chunks that no remaining
 * loader covers.
 */
package com.evtenia.twodoors.engine.core.chunk_loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The chunk loaders each player holds; adding one forces the chunks it covers, removing it releases
 * those that no loader held still covers.
 */
public final class Tracker {
    private static final Map<UUID, List<Loader>> LOADERS = new HashMap<>();

    public static void add(ServerPlayer player, Loader loader) {
        // Duplicates are kept: a loader added twice still covers its chunks after one remove, so
        // they stay forced.
        LOADERS.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>()).add(loader);
        force(player, loader, true);
    }

    public static void remove(ServerPlayer player, Loader loader) {
        List<Loader> held = LOADERS.get(player.m_20148_());
        if (held == null || !held.remove(loader)) return;
        // Empty lists are dropped, so the map only holds players who have loaders.
        if (held.isEmpty()) LOADERS.remove(player.m_20148_());
        force(player, loader, false);
    }

    private static void force(ServerPlayer player, Loader loader, boolean forced) {
        ServerLevel level = player.f_8924_.m_129880_(loader.center().dimension());
        // When there is no level for that dimension, nothing is forced or released.
        if (level == null) return;
        int cx = loader.center().pos().f_45578_, cz = loader.center().pos().f_45579_;
        // The square spans 2*radius+1 chunks each way. For example, radius 1 around 0,0 covers x
        // and z from -1 to 1, nine chunks.
        for (int x = cx - loader.radius(); x <= cx + loader.radius(); x++)
            for (int z = cz - loader.radius(); z <= cz + loader.radius(); z++)
                if (forced || !held(loader.center(), x, z)) level.m_8602_(x, z, forced);
    }

    /** Whether a loader still held covers chunk x, z in the dimension of center. */
    private static boolean held(Chunk center, int x, int z) {
        for (List<Loader> loaders : LOADERS.values())
            for (Loader other : loaders)
                if (other.center().dimension().equals(center.dimension()) && Math.abs(other.center().pos().f_45578_ - x) <= other.radius()
                        && Math.abs(other.center().pos().f_45579_ - z) <= other.radius()) return true;
        return false;
    }

    private Tracker() {}
}
