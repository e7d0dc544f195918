/*
 * An item whose use runs Sessions.scan for a server player. When scan returns false, the held
 * stack comes back with the m_19100_ result; otherwise it comes back with m_19092_ and the level's
 * f_46443_ flag.
 */
package com.evtenia.twodoors;

import com.evtenia.twodoors.world.Sessions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Scanner extends Item {
    public Scanner(Properties p) { super(p); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level l, Player p, InteractionHand h) {
        // Non-server players never call scan and fall through to the second result.
        if (p instanceof ServerPlayer sp && !Sessions.scan(sp))
            return InteractionResultHolder.m_19100_(p.m_21120_(h));
        return InteractionResultHolder.m_19092_(p.m_21120_(h), l.f_46443_);
    }
}
