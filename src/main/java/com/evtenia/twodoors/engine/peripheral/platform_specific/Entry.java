/*
 * Registers the engine's client command handlers on the Forge event bus when constructed, only on
 * the client dist; a dedicated server skips the registration.
 */
package com.evtenia.twodoors.engine.peripheral.platform_specific;

import com.evtenia.twodoors.engine.core.commands.Command;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.DistExecutor;

public final class Entry {
    /**
     * The parts around the core: on a client, the engine's client commands.
     */
    public Entry() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MinecraftForge.EVENT_BUS.register(Command.class));
    }
}
