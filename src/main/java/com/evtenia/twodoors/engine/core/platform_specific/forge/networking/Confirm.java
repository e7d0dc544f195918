/*
 * A server-to-client message carrying a dimension and a position. The server builds it with the
 * first constructor, and write encodes the dimension id and then x, y and z. The buffer
 * constructor reads them back in that order, and handle passes them to
 * Manager.acceptSynchronizationDataFromServer on the main thread.
 */
package com.evtenia.twodoors.engine.core.platform_specific.forge.networking;

import com.evtenia.twodoors.engine.core.teleportation.Manager;
import com.evtenia.twodoors.engine.util.dimension.Identifier;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent to a player the server has just teleported: the dimension (4-byte id) and position it
 * landed at, so the client takes them over.
 */
public final class Confirm {
    private final ResourceKey<Level> dimension;
    private Vec3 pos;

    public Confirm(ResourceKey<Level> dimension, Vec3 pos) {
        this.dimension = dimension;
        this.pos = pos;
    }

    public Confirm(FriendlyByteBuf buf) {
        dimension = Identifier.readWorldId(buf, true);
        pos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public void write(FriendlyByteBuf buf) {
        Identifier.writeWorldId(buf, dimension, false);
        buf.writeDouble(pos.f_82479_);
        buf.writeDouble(pos.f_82480_);
        buf.writeDouble(pos.f_82481_);
    }

    public boolean handle(Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            // A dimension read as null is dropped without a call.
            if (dimension != null) Manager.acceptSynchronizationDataFromServer(dimension, pos, false);
        });
        // The packet is marked handled at once; the queued work runs later on the main thread.
        context.get().setPacketHandled(true);
        return true;
    }
}
