// Plain stand-in for Minecraft 1.20.1's ItemPropertyFunction: a value an item model override reads.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemPropertyFunction {
    /** call(stack, level, entity, seed) */
    float m_141951_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);
}
