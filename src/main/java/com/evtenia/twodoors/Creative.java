/*
 * Strips three of the mod's own items, portal_wand, portal_helper and command_stick, from each
 * creative tab as its contents are built; LOWEST priority runs it after other listeners of the
 * event, so it also removes entries they added.
 */
package com.evtenia.twodoors;

import java.util.Set;

import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "twodoors", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Creative {
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void contents(BuildCreativeModeTabContentsEvent event) {
        var entries = event.getEntries();
        // An explicit iterator lets entries be removed during the walk.
        var entry = entries.iterator();
        while (entry.hasNext()) {
            var item = entry.next().getKey();
            var name = ForgeRegistries.ITEMS.getKey(item.m_41720_());
            // The namespace check keeps items from other mods that share one of these paths.
            if (name != null && name.m_135827_().equals("twodoors")
                    && Set.of("portal_wand", "portal_helper", "command_stick").contains(name.m_135815_())) {
                entry.remove();
            }
        }
    }

    private Creative() {}
}
