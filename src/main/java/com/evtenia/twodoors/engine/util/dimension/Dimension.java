/*
 * Keeps a list of dimension keys whose list index is each dimension's int id, plus a reverse map
 * for encoding. The server builds its record from its levels in iteration order, caches it in
 * serverRecord, drops it on stop and sends it to each player who logs in through Network; a client
 * decodes it with read into clientRecord. Both sides agree on ids only because read consumes
 * exactly what write produced, in the same order.
 */
package com.evtenia.twodoors.engine.util.dimension;

import com.evtenia.twodoors.engine.core.platform_specific.forge.networking.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Numbers each dimension so packets can carry a 4-byte int instead of its name. The server builds
 * its record when it starts and sends it to each player who logs in; that copy is clientRecord.
 */
public final class Dimension {
    /**
     * Null until assigned; while null, Identifier writes -1 and reads null on the client side.
     */
    @Nullable public static Dimension clientRecord;
    @Nullable private static Dimension serverRecord;

    private final List<ResourceKey<Level>> keys;
    private final Map<ResourceKey<Level>, Integer> ids = new HashMap<>();

    /**
     * The copied list fixes the order, so index i is id i; a key listed twice keeps the later
     * index in ids, while getDimFromIntOptional returns it for both indexes.
     */
    public Dimension(List<ResourceKey<Level>> keys) {
        this.keys = List.copyOf(keys);
        for (int i = 0; i < this.keys.size(); i++) ids.put(this.keys.get(i), i);
    }

    @Nullable
    public ResourceKey<Level> getDimFromIntOptional(int id) { return id >= 0 && id < keys.size() ? keys.get(id) : null; }

    /** -1 for a dimension the record does not know. */
    public int getIntId(ResourceKey<Level> dimension) { return ids.getOrDefault(dimension, -1); }

    /**
     * Reads the count and then that many location strings, mirroring write step for step, so the
     * rebuilt list hands out the sender's ids.
     */
    public static Dimension read(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        List<ResourceKey<Level>> keys = new ArrayList<>(count);
        for (int i = 0; i < count; i++) keys.add(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(buf.m_130136_(32767))));
        return new Dimension(keys);
    }

    /**
     * Both sides pass the same length limit, so any string write accepts, read accepts too.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(keys.size());
        for (ResourceKey<Level> key : keys) buf.m_130072_(key.m_135782_().toString(), 32767);
    }

    public static Dimension of(MinecraftServer server) {
        List<ResourceKey<Level>> keys = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) keys.add(level.m_46472_());
        return new Dimension(keys);
    }

    /** The running server's record, made when first needed. */
    @Nullable
    public static Dimension server() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Built lazily when ids are needed before ServerStartedEvent; returns null when no server
        // is running.
        if (serverRecord == null && server != null) serverRecord = of(server);
        return serverRecord;
    }

    @SubscribeEvent
    public static void started(ServerStartedEvent event) { serverRecord = of(event.getServer()); }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { serverRecord = null; }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A login seen before the start event builds the record on the spot, so sendDimensions is
        // never handed null.
        if (serverRecord == null) serverRecord = of(player.f_8924_);
        Network.sendDimensions(player, serverRecord);
    }
}
