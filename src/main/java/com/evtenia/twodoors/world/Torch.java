/*
 * Removes a single item of the Items.f_42000_ kind from the first hand that holds one, checking
 * the main hand before the off hand. This only happens while the player is a living, active member
 * of an unfinished Black House party and stands inside the passage box. A per-player key in party
 * appearances limits it to once per player and party, and the Journey data is flagged after each
 * removal.
 */
package com.evtenia.twodoors.world;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

/** Takes one held torch from each player once, inside the Black House passage. */
public final class Torch {
    /**
     * x and z are measured relative to the party cell, while y is absolute.
     */
    private static final AABB PASSAGE = new AABB(-20, 64.8, 20, -18, 66.8, 23);

    public static boolean inPassage(Party party, ServerPlayer player) {
        return PASSAGE.m_82393_(player.m_20185_() - party.cellX(), player.m_20186_(),
                player.m_20189_() - party.cellZ());
    }

    public static boolean extinguish(Party party, ServerPlayer player) {
        if (!party.stage.equals(Stage.BLACK_HOUSE.id) || party.finished
                || !party.members.contains(player.m_20148_()) || party.waitingInLobby.contains(player.m_20148_())
                || !player.m_9236_().m_46472_().equals(Stage.BLACK_HOUSE.dimension())
                || !player.m_6084_() || player.m_7500_() || player.m_5833_()
                || Sessions.isPreviewing(player.m_20148_()) || !inPassage(party, player)) {
            return false;
        }
        String key = "black_house.torch_lost:" + player.m_20148_();
        if (party.appearances.contains(key)) {
            return false;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            var held = player.m_21120_(hand);
            if (!held.m_150930_(Items.f_42000_)) {
                continue;
            }
            held.m_41774_(1);
            player.m_150109_().m_6596_();
            party.appearances.add(key);
            Journey.get(player.f_8924_).m_77762_();
            return true;
        }
        return false;
    }

    private Torch() {
    }
}
