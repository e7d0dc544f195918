/*
 * Carries one portal's state from the server to the clients. The portal constructor takes a
 * snapshot through the portal's own m_7380_. write puts the dimension, id and tag into the buffer,
 * the buffer constructor reads them back in that same order, and handle applies the tag on the
 * client. If the field order in write and in the buffer constructor ever differs, every later
 * field is read wrongly.
 */
package com.evtenia.twodoors.engine.core.platform_specific.forge.networking;

import com.evtenia.twodoors.engine.core.Loader;
import com.evtenia.twodoors.engine.core.portal.Portal;
import com.evtenia.twodoors.engine.util.dimension.Identifier;

import java.util.function.Supplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent to the players tracking a portal after it changed on the server: its dimension (4-byte id),
 * entity id and saved data, which the client reads into its copy of that portal.
 */
public final class Sync {
    private final ResourceKey<Level> dimension;
    private final int id;
    private final CompoundTag data;

    public Sync(Portal portal) {
        dimension = portal.m_9236_().m_46472_();
        id = portal.m_19879_();
        // A fresh tag holds the snapshot taken at construction, so changes made to the portal
        // after that are not carried by this message.
        data = new CompoundTag();
        portal.m_7380_(data);
    }

    public Sync(FriendlyByteBuf buf) {
        dimension = Identifier.readWorldId(buf, true);
        id = buf.readInt();
        data = buf.m_130260_();
    }

    public void write(FriendlyByteBuf buf) {
        Identifier.writeWorldId(buf, dimension, false);
        buf.writeInt(id);
        buf.m_130079_(data);
    }

    public boolean handle(Supplier<NetworkEvent.Context> context) {
        // The lookup runs as work queued on the context, not inline in the packet callback. Every
        // client world with a matching key is searched, and an id that is missing or is not a
        // Portal is skipped without error.
        context.get().enqueueWork(() -> {
            for (ClientLevel level : Loader.getClientWorlds()) {
                if (level.m_46472_().equals(dimension) && level.m_6815_(id) instanceof Portal portal) portal.m_7378_(data);
            }
        });
        // The packet is marked handled even when no portal matched.
        context.get().setPacketHandled(true);
        return true;
    }
}
