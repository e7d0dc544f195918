// Plain stand-in for Minecraft 1.20.1's FlintAndSteelItem: only the members this mod calls (its type, for checks).
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties properties) { super(properties); }
}
