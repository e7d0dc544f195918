/*
 * Constructing it subscribes Dimension's static handlers to the Forge bus, so its record follows
 * server start, stop and login.
 */
package com.evtenia.twodoors.engine.util;

import com.evtenia.twodoors.engine.util.dimension.Dimension;

import net.minecraftforge.common.MinecraftForge;

public final class Entry {
    /**
     * Dimension ids for the wire: the record is built when the server starts and sent at login.
     */
    public Entry() {
        MinecraftForge.EVENT_BUS.register(Dimension.class);
    }
}
