// Plain stand-in for Forge 47's NetworkRegistry: channel creation, plus the in-process queues between server and client.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** Set by the launcher: the server player the in-process client plays as (null: no client player). */
    public static Supplier<ServerPlayer> CLIENT_PLAYER = () -> null;
    /** Set by the client: whether it holds a copy of a server entity (so its player tracks it). */
    public static Predicate<Entity> CLIENT_TRACKS = entity -> false;
    /** The client's end: its listener (m_129505_) is the client's ClientPacketListener. */
    public static final Connection CLIENT_CONNECTION = new Connection();
    /** The server's end of the client's connection. */
    public static final Connection SERVER_CONNECTION = new Connection();

    private record Queued(SimpleChannel channel, ServerPlayer player, byte[] bytes) {}

    /**
     * Forge writes each message to the player's network connection. Here messages wait in these
     * lists until the next deliver call, and one sent while a batch is handled waits for the call
     * after.
     */
    private static final List<Queued> TO_CLIENT = new ArrayList<>();
    private static final List<Queued> TO_SERVER = new ArrayList<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        // No check for a channel name used twice in this stub, while Forge's registry rejects a
        // duplicate name. The version predicates are not used at connection time here but are
        // tested in receive for each message.
        return new SimpleChannel(name, networkProtocolVersion.get(), clientAcceptedVersions, serverAcceptedVersions);
    }

    public static void queueToClient(SimpleChannel channel, ServerPlayer player, byte[] bytes) { TO_CLIENT.add(new Queued(channel, player, bytes)); }

    public static void queueToServer(SimpleChannel channel, byte[] bytes) { TO_SERVER.add(new Queued(channel, null, bytes)); }

    /** Client tick start: decodes every queued server message; handles those for the client's player, drops the rest. */
    public static void deliverToClient() {
        List<Queued> batch = new ArrayList<>(TO_CLIENT);
        TO_CLIENT.clear();
        ServerPlayer me = CLIENT_PLAYER.get();
        for (Queued q : batch) {
            boolean mine = me != null && q.player().m_20148_().equals(me.m_20148_());
            q.channel().receive(q.bytes(), NetworkDirection.PLAY_TO_CLIENT, null, CLIENT_CONNECTION, mine);
        }
    }

    /** Server tick start: decodes and handles every message the client sent, with the client's player as sender. */
    public static void deliverToServer() {
        List<Queued> batch = new ArrayList<>(TO_SERVER);
        TO_SERVER.clear();
        ServerPlayer sender = CLIENT_PLAYER.get();
        for (Queued q : batch) q.channel().receive(q.bytes(), NetworkDirection.PLAY_TO_SERVER, sender, SERVER_CONNECTION, true);
    }
}
