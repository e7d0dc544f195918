// Plain stand-in for Minecraft 1.20.1's FireChargeItem: only the members this mod calls (its type, for checks).
package net.minecraft.world.item;

public class FireChargeItem extends Item {
    public FireChargeItem(Properties properties) { super(properties); }
}
