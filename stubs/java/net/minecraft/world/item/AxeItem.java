// Plain stand-in for Minecraft 1.20.1's AxeItem: only the members this mod calls (its type, for checks).
package net.minecraft.world.item;

public class AxeItem extends Item {
    public AxeItem(Properties properties) { super(properties); }
}
