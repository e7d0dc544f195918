// Plain stand-in for Minecraft 1.20.1's ServerGamePacketListenerImpl: a logged-in player's connection, only the members this mod calls.
package net.minecraft.server.network;

import java.util.function.BiConsumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** Where packets for the player's client go (the client stand-in sets it); by default they are dropped. */
    public static BiConsumer<ServerPlayer, Packet<?>> CLIENT = (player, packet) -> {};

    /** player */
    public ServerPlayer f_9743_;

    /** Makes the connection of a logged-in player. */
    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    /** send(Packet) */
    public void m_9829_(Packet<?> packet) { CLIENT.accept(f_9743_, packet); }
    /** teleport(x, y, z, yaw, pitch): the client takes the new position */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) { f_9743_.m_7678_(x, y, z, yaw, pitch); }
}
