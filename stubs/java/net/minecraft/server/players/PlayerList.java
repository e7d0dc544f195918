// Plain stand-in for Minecraft 1.20.1's PlayerList: only the members this mod calls.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The online players; each one's data is kept in {@code <world>/playerdata/<uuid>.dat} between logins and restarts. */
public class PlayerList {
    private final MinecraftServer server;
    private final Path folder;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server, Path worldFolder) {
        this.server = server;
        this.folder = worldFolder.resolve("playerdata");
    }

    /** getPlayers(): the live list */
    public List<ServerPlayer> m_11314_() { return players; }
    /** getPlayer(uuid) */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    /** getPlayerByName(name) */
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_6302_().equalsIgnoreCase(name)) return p;
        return null;
    }
    /** getPlayerCount() */
    public int m_11309_() { return players.size(); }
    /** getServer() */
    public MinecraftServer m_7873_() { return server; }
    /** broadcastSystemMessage(message, overlay) */
    public void m_240416_(Component message, boolean overlay) { for (ServerPlayer p : List.copyOf(players)) p.m_5661_(message, overlay); }

    /**
     * The game's placeNewPlayer: the player's saved data (level, position, inventory, persistent data) is
     * loaded when there is some, else they stand at the world spawn; they join their level, then
     * PlayerLoggedInEvent is fired.
     */
    public void login(ServerPlayer player) {
        CompoundTag saved = read(player.m_20148_());
        ServerLevel level = server.m_129783_();
        if (saved != null) {
            ServerLevel at = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(saved.m_128461_("Dimension").isEmpty()
                    ? "overworld" : saved.m_128461_("Dimension"))));
            if (at != null) level = at;
            player.m_284535_(level);
            player.m_20258_(saved);
        } else {
            player.m_284535_(level);
            BlockPos spawn = server.spawn();
            player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, server.spawnAngle(), 0.0F);
        }
        new net.minecraft.server.network.ServerGamePacketListenerImpl(player);
        players.add(player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** The game's remove: PlayerLoggedOutEvent, the player's data saved, then they leave their level. */
    public void logout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_9230_();
        save(player);
        player.m_284548_().m_143261_(player, net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /** saveAll() */
    public void m_11302_() { for (ServerPlayer p : players) save(p); }
    /** removeAll(): every player logs out */
    public void m_11313_() { for (ServerPlayer p : List.copyOf(players)) logout(p); }

    private void save(ServerPlayer player) {
        try {
            Files.createDirectories(folder);
            NbtIo.m_128944_(player.m_20240_(new CompoundTag()), folder.resolve(player.m_20148_() + ".dat"));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save player " + player.m_6302_(), e);
        }
    }

    private CompoundTag read(UUID id) {
        Path file = folder.resolve(id + ".dat");
        try {
            return Files.exists(file) ? NbtIo.m_128937_(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read player " + id, e);
        }
    }
}
