package com.evtenia.twodoors.client;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.engine.core.render.Entity;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side wiring for the custom geometry {@link Entity}.
 */
@Mod.EventBusSubscriber(modid = "twodoors", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class Portal {
    /** Hooks the renderer up to the story portal entity type. */
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        // Entity here is the engine's render class, not the vanilla entity; a new renderer is
        // built from each registration context.
        e.registerEntityRenderer(Doors.STORY_PORTAL.get(), Entity::new);
    }
}
