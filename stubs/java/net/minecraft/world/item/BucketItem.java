// Plain stand-in for Minecraft 1.20.1's BucketItem: only the members this mod calls (its type, for checks).
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(Properties properties) { super(properties); }
}
