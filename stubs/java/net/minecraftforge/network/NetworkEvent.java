// Plain stand-in for Forge 47's NetworkEvent: its Context is what a message consumer gets.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private final Connection networkManager;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender, Connection networkManager) {
            this.direction = direction;
            this.sender = sender;
            this.networkManager = networkManager;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The player who sent it (server side), else null. */
        public ServerPlayer getSender() { return sender; }

        public Connection getNetworkManager() { return networkManager; }

        /** Server and client share one thread here, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean packetHandled) { this.packetHandled = packetHandled; }
    }
}
