/*
 * Mod entry point whose constructor wires the entity register, network channel, server-side
 * teleport handler and client hooks.
 */
package com.evtenia.twodoors.engine.core.platform_specific;

import com.evtenia.twodoors.engine.core.platform_specific.forge.networking.Network;
import com.evtenia.twodoors.engine.core.teleportation.Teleportation;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class Entry {
    /**
     * The portal core: its entity types, its network messages, crossing on each server tick and,
     * on a client, its renderers and client upkeep.
     */
    public Entry() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        Registry.ENTITIES.register(bus);
        // Network.init is guarded, so the later lazy calls from the send methods do nothing.
        Network.init();
        MinecraftForge.EVENT_BUS.register(Teleportation.class);
        // The supplier-of-runnable form means Client.register, and the client classes it names,
        // run only on a client.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Client.register(bus));
    }
}
