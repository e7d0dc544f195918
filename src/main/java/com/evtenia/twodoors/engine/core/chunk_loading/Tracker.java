package com.evtenia.twodoors.engine.core.chunk_loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The chunk loaders each player holds; adding one loads the chunks it covers.
 */
public final class Tracker {
    private static final Map<UUID, List<Loader>> LOADERS = new HashMap<>();

    public static void add(ServerPlayer player, Loader loader) {
        LOADERS.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>()).add(loader);
        ServerLevel level = player.f_8924_.m_129880_(loader.center().dimension());
        if (level == null) return;
        int cx = loader.center().pos().f_45578_, cz = loader.center().pos().f_45579_;
        for (int x = cx - loader.radius(); x <= cx + loader.radius(); x++)
            for (int z = cz - loader.radius(); z <= cz + loader.radius(); z++)
                level.m_46745_(new BlockPos(x << 4, 0, z << 4));
    }

    public static void remove(ServerPlayer player, Loader loader) {
        List<Loader> held = LOADERS.get(player.m_20148_());
        if (held == null) return;
        held.remove(loader);
        if (held.isEmpty()) LOADERS.remove(player.m_20148_());
    }

    private Tracker() {}
}
