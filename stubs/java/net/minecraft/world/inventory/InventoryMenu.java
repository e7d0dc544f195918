// Plain stand-in for Minecraft 1.20.1's InventoryMenu: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    /**
     * All three arguments are ignored and no slots are made, while the game lays out crafting,
     * armor, inventory and offhand slots.
     */
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {}
}
