/*
 * An item that, when used by a server-side player, asks the world Doors class to make sure that
 * player's entrance exists.
 */
package com.evtenia.twodoors;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Invitation extends Item {
    public Invitation(Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, net.minecraft.world.entity.player.Player player, InteractionHand hand) {
        // The instanceof test limits the call to the server; on the client the item only returns
        // the held stack.
        if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) com.evtenia.twodoors.world.Doors.ensureEntrance(serverPlayer);
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }
}
