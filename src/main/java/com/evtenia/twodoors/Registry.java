/*
 * Resolves registry entries that a loaded world names but that are no longer registered. An entity
 * type with the path reference_entity in this mod's namespace is mapped to Doors.SCENE_ENTITY.
 * Entity types, blocks and items from two other namespaces are moved to the id Doors.id builds
 * from the same path, when that id exists.
 */
package com.evtenia.twodoors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.MissingMappingsEvent;

@Mod.EventBusSubscriber(modid = "twodoors")
public final class Registry {
    @SubscribeEvent
    public static void remap(MissingMappingsEvent event) {
        // Only this mod's own entity mappings are scanned here, and the path must match exactly.
        for (MissingMappingsEvent.Mapping<EntityType<?>> mapping : event.getMappings(ForgeRegistries.Keys.ENTITY_TYPES, "twodoors"))
            if (mapping.getKey().m_135815_().equals("reference_entity")) mapping.remap(Doors.SCENE_ENTITY.get());

        // getAllMappings covers every namespace; remapEngine drops all but the two namespaces it
        // handles.
        for (MissingMappingsEvent.Mapping<EntityType<?>> mapping : event.getAllMappings(ForgeRegistries.Keys.ENTITY_TYPES))
            remapEngine(mapping, ForgeRegistries.ENTITY_TYPES);
        for (MissingMappingsEvent.Mapping<Block> mapping : event.getAllMappings(ForgeRegistries.Keys.BLOCKS))
            remapEngine(mapping, ForgeRegistries.BLOCKS);
        for (MissingMappingsEvent.Mapping<Item> mapping : event.getAllMappings(ForgeRegistries.Keys.ITEMS))
            remapEngine(mapping, ForgeRegistries.ITEMS);
    }

    // Moves entries from the Immersive Portals namespaces onto the same path in this mod, if registered.
    private static <T> void remapEngine(MissingMappingsEvent.Mapping<T> mapping, IForgeRegistry<T> registry) {
        String namespace = mapping.getKey().m_135827_();
        // For example imm_ptl_core:foo goes on with path foo, while minecraft:foo returns here
        // unchanged.
        if (!namespace.equals("immersive_portals") && !namespace.equals("imm_ptl_core")) return;
        ResourceLocation target = Doors.id(mapping.getKey().m_135815_());
        // If the target is not registered, the mapping is left alone and Forge's default handling
        // applies.
        if (registry.containsKey(target)) mapping.remap(registry.getValue(target));
    }

    /**
     * Only the static handlers are used.
     */
    private Registry() {
    }
}
