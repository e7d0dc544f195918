package com.evtenia.twodoors.client;

import com.evtenia.twodoors.Doors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client item properties: the Rewind Device reuses the vanilla clock's
 * time property, and the Scanner's display turns with the world time.
 */
@Mod.EventBusSubscriber(modid = "twodoors", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class Properties {
    /** Registers the client-side item properties during client setup. */
    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // Reusing vanilla's clock property under the same name makes the
        // Rewind Device's model track the day cycle.
        event.enqueueWork(() -> {
            ResourceLocation time = new ResourceLocation("time");
            // Rewind Device: vanilla clock property.
            ItemPropertyFunction clock = ItemProperties.m_117829_(Items.f_42524_, time);

            // The lookup may return null; the Rewind Device is then left without the property
            // rather than given a null function.
            if (clock != null) {
                ItemProperties.register(Doors.REWIND.get(), time, clock);
            }
        });
        // Scanner display: turns with the world time.
        event.enqueueWork(() -> ItemProperties.register(Doors.SCANNER.get(), Doors.id("scan_angle"),
                (stack, level, entity, seed) -> {
                    // The level argument can be null, so fall back to the client's current level.
                    ClientLevel world = level != null ? level : Minecraft.m_91087_().f_91073_;
                    // With no level at all, show the starting angle. Otherwise world time 1000
                    // gives (1000 % 80) / 80 = 0.5, half a turn.
                    if (world == null) {
                        return 0f;
                    }
                    // A full turn every 80 ticks.
                    return (world.m_46467_() % 80L) / 80f;
                }));
    }

    /**
     * Only static event handlers; never instantiated.
     */
    private Properties() {
    }
}
