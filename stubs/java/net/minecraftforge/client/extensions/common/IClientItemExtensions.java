// Plain stand-in for Forge 47's IClientItemExtensions: client-side item behaviour an item hands out.
package net.minecraftforge.client.extensions.common;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() { };
    Map<Item, IClientItemExtensions> BY_ITEM = new WeakHashMap<>();

    /** The extensions the item hands out through initializeClient, else DEFAULT. */
    static IClientItemExtensions of(Item item) {
        // Calls initializeClient lazily on first lookup and caches the result in a weak map,
        // whereas Forge reads extensions set up during client init.
        return BY_ITEM.computeIfAbsent(item, i -> {
            IClientItemExtensions[] found = {DEFAULT};
            i.initializeClient(extensions -> found[0] = extensions);
            return found[0];
        });
    }

    static IClientItemExtensions of(ItemStack stack) { return of(stack.m_41720_()); }

    /** A custom third-person arm pose, or null for the usual one. */
    default HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) { return null; }
}
