// Plain stand-in for Minecraft 1.20.1's ItemProperties: item model properties, global and per item.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class ItemProperties {
    private static final Map<ResourceLocation, ItemPropertyFunction> GENERIC = new HashMap<>();
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    static {
        // Clock time here is the plain fraction of the day, without Minecraft's wobble or its
        // random spin outside natural dimensions.
        register(Items.f_42524_, new ResourceLocation("time"), (stack, level, entity, seed) -> {
            ClientLevel world = level;
            if (world == null && entity != null && entity.m_9236_() instanceof ClientLevel own) world = own;
            if (world == null) return 0F;
            return (float) ((world.m_46468_() % 24000L) / 24000.0D);
        });
    }

    /** Forge's public register(item, name, function) */
    public static ItemPropertyFunction register(Item item, ResourceLocation name, ItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, function);
        return function;
    }

    /** getProperty(item, name): the item's own, else a global one, else null */
    public static ItemPropertyFunction m_117829_(Item item, ResourceLocation name) {
        ItemPropertyFunction generic = GENERIC.get(name);
        if (generic != null) return generic;
        Map<ResourceLocation, ItemPropertyFunction> own = PROPERTIES.get(item);
        return own == null ? null : own.get(name);
    }
}
