/*
 * Encodes a dimension key as a 4-byte int id and decodes it back, using clientRecord or the
 * server's record according to isClient. An unknown key or a missing record writes -1, which
 * readWorldId turns into null.
 */
package com.evtenia.twodoors.engine.util.dimension;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A dimension on the wire is its int id in the record of the reading side, written as readInt
 * reads it.
 */
public final class Identifier {
    public static void writeWorldId(FriendlyByteBuf buf, ResourceKey<Level> dimension, boolean isClient) {
        Dimension record = isClient ? Dimension.clientRecord : Dimension.server();
        buf.writeInt(record == null ? -1 : record.getIntId(dimension));
    }

    /** Null when the id is unknown or the record is not there yet. */
    @Nullable
    public static ResourceKey<Level> readWorldId(FriendlyByteBuf buf, boolean isClient) {
        // The int is consumed before the record check, so the buffer stays aligned even when
        // decoding yields null.
        int id = buf.readInt();
        Dimension record = isClient ? Dimension.clientRecord : Dimension.server();
        return record == null ? null : record.getDimFromIntOptional(id);
    }

    private Identifier() {}
}
