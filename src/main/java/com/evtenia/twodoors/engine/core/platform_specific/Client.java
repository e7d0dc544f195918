/*
 * Hooks the engine's client side into Forge. register puts Setup on the mod bus for renderer
 * registration and Game on the game bus for ticks and frames.
 */
package com.evtenia.twodoors.engine.core.platform_specific;

import com.evtenia.twodoors.engine.core.miscellaneous.Garbage;
import com.evtenia.twodoors.engine.core.render.Discovery;
import com.evtenia.twodoors.engine.core.render.Entity;
import com.evtenia.twodoors.engine.core.render.Portal;
import com.evtenia.twodoors.engine.core.teleportation.Manager;

import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The engine's client hooks: its renderers, and per tick and per frame upkeep.
 */
public final class Client {
    static void register(IEventBus modBus) {
        modBus.register(Setup.class);
        MinecraftForge.EVENT_BUS.register(Game.class);
    }

    public static final class Setup {
        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            // Mirror entities are drawn by the engine's render Entity class.
            event.registerEntityRenderer(Registry.MIRROR.get(), Entity::new);
        }
    }

    public static final class Game {
        @SubscribeEvent
        public static void tick(TickEvent.ClientTickEvent event) {
            // Upkeep runs once per tick, in the end phase, and the memory flag is refreshed before
            // Manager.tick.
            if (event.phase != TickEvent.Phase.END) return;
            Garbage.check();
            Manager.tick();
        }

        @SubscribeEvent
        public static void frame(TickEvent.RenderTickEvent event) {
            // The view distance is updated at the start of each frame, and queued portal render
            // tasks run at its end.
            if (event.phase == TickEvent.Phase.START) Discovery.updateViewDistance();
            else Portal.renderTasks();
        }
    }

    private Client() {}
}
