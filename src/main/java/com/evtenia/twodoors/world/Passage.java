package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Door;
import com.evtenia.twodoors.Doors;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Rewind Button handling for hub doors. */
public final class Passage {
    /**
     * Return doors never count, even when their destination is the countdown stage.
     */
    public static boolean pointsTo(Party party, Door door) {
        return door.role != Doors.DoorRole.RETURN && Sessions.destinationFor(party, door) == Stage.HEAD_COUNTDOWN;
    }

    /** True if the player holds a Rewind Button with durability left in the main inventory or offhand. */
    public static boolean carriesDevice(ServerPlayer player) {
        return player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(Doors.REWIND.get()) && s.m_41773_() < s.m_41776_())
            || player.m_150109_().f_35976_.stream().anyMatch(s -> s.m_150930_(Doors.REWIND.get()) && s.m_41773_() < s.m_41776_());
    }

    /** True if a rewind is pending or counting down, or a member carries a usable button. */
    public static boolean available(Party party, List<ServerPlayer> members) {
        // A rewind that is pending or counting down keeps this true even after every button is
        // used up.
        return party.rewindPending || party.rewindExpires > 0L || members.stream().anyMatch(Passage::carriesDevice);
    }

    public static boolean available(Party party) {
        return available(party, Sessions.members(party));
    }

    /**
     * Arms only in the hub and only on doors leading to the countdown stage. It returns true when
     * a rewind is armed now or was armed earlier on this same door.
     */
    public static boolean armOnOpen(ServerPlayer player, Party party, Door door) {
        if (!party.stage.equals(Stage.HUB.id) || !pointsTo(party, door)) return false;
        // A pending rewind only counts for the door it was armed on.
        if (party.rewindPending) return party.rewindDoor.equals(Choice.id(door));
        // A button on cooldown blocks arming even if another stack still has durability.
        if (player.m_36335_().m_41519_(Doors.REWIND.get())) return false;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            // The first usable stack in slot order pays. Damage is added only after armRewind
            // succeeds, so a refused arm costs nothing.
            if (stack.m_150930_(Doors.REWIND.get()) && stack.m_41773_() < stack.m_41776_()) {
                if (!Sessions.armRewind(player, door)) return false;
                stack.m_41721_(stack.m_41773_() + 1);
                player.m_150109_().m_6596_(); player.f_36096_.m_38946_();
                // Spend one durability and put the button on cooldown.
                player.m_36335_().m_41524_(Doors.REWIND.get(), 40);
                return true;
            }
        }
        return false;
    }

    private Passage() {}
}
