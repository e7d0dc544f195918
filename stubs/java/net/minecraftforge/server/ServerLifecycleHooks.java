// Plain stand-in for Forge 47's ServerLifecycleHooks: the running server.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Set by the launcher/server when it starts, null when it has stopped. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
