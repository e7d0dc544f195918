// Plain stand-in for Minecraft 1.20.1's HoeItem: only the members this mod calls (its type, for checks).
package net.minecraft.world.item;

public class HoeItem extends Item {
    public HoeItem(Properties properties) { super(properties); }
}
