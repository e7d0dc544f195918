// Plain stand-in for Minecraft 1.20.1's Items: only the items this mod names, registered as minecraft:<name>.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    /** AIR, TORCH, SOUL_TORCH, CLOCK, ENDER_PEARL, CROSSBOW, CHORUS_FRUIT, LANTERN, SOUL_LANTERN, TOTEM_OF_UNDYING */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /**
     * Torch, lantern, chorus fruit and crossbow are plain Items here, whereas Minecraft makes them
     * block items, a food item and CrossbowItem.
     */
    public static final Item f_42000_ = register("torch", new Item(new Item.Properties()));
    public static final Item f_42053_ = register("soul_torch", new Item(new Item.Properties()));
    public static final Item f_42524_ = register("clock", new Item(new Item.Properties()));
    public static final Item f_42584_ = register("ender_pearl", new EnderpearlItem(new Item.Properties().m_41487_(16)));
    public static final Item f_42717_ = register("crossbow", new Item(new Item.Properties().m_41503_(465)));
    public static final Item f_42730_ = register("chorus_fruit", new Item(new Item.Properties()));
    public static final Item f_42778_ = register("lantern", new Item(new Item.Properties()));
    public static final Item f_42779_ = register("soul_lantern", new Item(new Item.Properties()));
    public static final Item f_42747_ = register("totem_of_undying", new Item(new Item.Properties().m_41487_(1)));

    private static Item register(String name, Item item) {
        return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", name), item);
    }
}
