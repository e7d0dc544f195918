/*
 * Registers this mod's client pieces on the mod event bus: entity and block-entity renderers, a
 * named geometry loader, a hat layer for player renderers, and a reload listener. The sign
 * registration wraps the stock sign renderer so that only signs matched by Warning get custom
 * drawing. The reload listener clears the caches of models, slots and mouth samples, so Model.load
 * and Mouth.sample in the Doorman renderer read the new resources after a resource reload.
 */
package com.evtenia.twodoors.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.blockentity.SignRenderer;
import net.minecraft.client.renderer.blockentity.TheEndPortalRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twodoors", bus = Mod.EventBusSubscriber.Bus.MOD,
    value = Dist.CLIENT)
public final class Events {
  private Events() {
  }

  @SubscribeEvent
  public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
    event.registerEntityRenderer(com.evtenia.twodoors.Doors.DOORMAN.get(), Doorman::new);
    event.registerEntityRenderer(com.evtenia.twodoors.Doors.SCENE_ENTITY.get(), Scene::new);
    event.registerBlockEntityRenderer(com.evtenia.twodoors.Doors.STARFIELD_SURFACE_ENTITY.get(),
        TheEndPortalRenderer::new);
    event.registerBlockEntityRenderer(com.evtenia.twodoors.Doors.DOORMAN_SEAT_ENTITY.get(),
        Seat::new);
    // The blood village's warning sign gets its own art; every other sign draws as before.
    event.registerBlockEntityRenderer(BlockEntityType.f_58924_, context -> {
      SignRenderer signs = new SignRenderer(context);
      return (sign, partial, pose, buffers, light, overlay) -> {
        if (Warning.matches(sign)) Warning.render(pose, buffers, light);
        else signs.m_6922_(sign, partial, pose, buffers, light, overlay);
      };
    });
  }

  @SubscribeEvent
  public static void registerGeometry(ModelEvent.RegisterGeometryLoaders event) {
    // The loader ignores both the JSON and the context and returns a fresh Geometry each time.
    event.register("village_structure", (json, context) -> new Geometry());
  }

  @SubscribeEvent
  public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
    // Each skin's renderer gets its own Hat layer, built around that renderer, as long as it is a
    // PlayerRenderer.
    for (String skin : event.getSkins()) {
      LivingEntityRenderer<? extends Player, ? extends EntityModel<? extends Player>>
          renderer = event.getSkin(skin);
      if (renderer instanceof PlayerRenderer playerRenderer) {
        playerRenderer.m_115326_(new Hat(playerRenderer));
      }
    }
  }

  @SubscribeEvent
  public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
    // Runs on every client resource reload. Clearing all three caches together keeps cached
    // models, slots and mouth data from outliving the resources they were read from.
    event.registerReloadListener((ResourceManagerReloadListener) manager -> {
      Model.clearCache();
      Slots.clear();
      Mouth.clear();
    });
  }
}
