/*
 * A leather helmet item that the drop hook refuses to let players drop; it renders with one fixed
 * texture whatever the stack, entity or slot.
 */
package com.evtenia.twodoors;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Hat extends ArmorItem {
    public Hat() { super(ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, new Item.Properties().m_41487_(1)); }

    /**
     * Returning false tells Forge not to let the player drop the stack.
     */
    @Override
    public boolean onDroppedByPlayer(ItemStack stack, net.minecraft.world.entity.player.Player player) { return false; }

    @Override
    public String getArmorTexture(ItemStack stack, net.minecraft.world.entity.Entity entity, EquipmentSlot slot, String type) { return Doors.ID + ":textures/entity/doorman_hat_blank.png"; }
}
