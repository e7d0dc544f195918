// Plain stand-in for Minecraft 1.20.1's ShovelItem: only the members this mod calls (its type, for checks).
package net.minecraft.world.item;

public class ShovelItem extends Item {
    /**
     * Unlike Minecraft's ShovelItem, it takes no tier or attack values and does nothing special
     * when used on blocks.
     */
    public ShovelItem(Properties properties) { super(properties); }
}
