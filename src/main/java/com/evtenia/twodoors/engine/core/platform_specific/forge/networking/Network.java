/*
 * Owns the engine's SimpleChannel, named twodoors:engine, which both sides accept only at protocol
 * version 1. init registers the three client-bound messages once. Every send path calls init
 * first, so sending works even if Entry has not run it yet. sendConfirm and sendDimensions each
 * reach one player, and sendPortal reaches every player tracking the portal.
 */
package com.evtenia.twodoors.engine.core.platform_specific.forge.networking;

import com.evtenia.twodoors.engine.core.portal.Portal;
import com.evtenia.twodoors.engine.util.dimension.Dimension;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The engine's own channel: 0 = Confirm (teleport done), 1 = the dimension id record, 2 = Sync (a
 * portal's saved data).
 */
public final class Network {
    private static final String PROTOCOL = "1";
    /**
     * Client and server versions must equal PROTOCOL exactly, or the connection refuses the
     * channel.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("twodoors", "engine"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
    /**
     * Set inside the synchronized init so that registration happens exactly once.
     */
    private static boolean initialized;

    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        // The ids here are the wire discriminators, so both sides must register each class under
        // the same number.
        CHANNEL.messageBuilder(Confirm.class, 0, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(Confirm::write)
            .decoder(Confirm::new)
            .consumerMainThread((m, c) -> { m.handle(c); })
            .add();
        CHANNEL.messageBuilder(Dimension.class, 1, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(Dimension::write)
            .decoder(Dimension::read)
            .consumerMainThread((m, c) -> {
                // The received record replaces Dimension.clientRecord on the main thread.
                c.get().enqueueWork(() -> Dimension.clientRecord = m);
                c.get().setPacketHandled(true);
            })
            .add();
        CHANNEL.messageBuilder(Sync.class, 2, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(Sync::write)
            .decoder(Sync::new)
            .consumerMainThread((m, c) -> { m.handle(c); })
            .add();
    }

    public static void sendConfirm(ServerPlayer player, Confirm message) { send(player, message); }

    public static void sendDimensions(ServerPlayer player, Dimension record) { send(player, record); }

    public static void sendPortal(Portal portal) {
        init();
        // Goes to every player tracking the portal entity; if nobody is tracking it, no one
        // receives the message.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> portal), new Sync(portal));
    }

    private static void send(ServerPlayer player, Object message) {
        // Nothing is sent while player.f_8906_ is null.
        if (player.f_8906_ == null) return;
        init();
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    private Network() {}
}
