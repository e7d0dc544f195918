/*
 * Tracks whether a doorman party returning to the hub must first see a member leave while wearing
 * the hat. Each of four return kinds has its own departed key in party.heard: after the End Island
 * scene, or during Reunion, Portrait or Return. required reports a pending departure. ready checks
 * that the hat was handed out for the active return and that a member in the hub wears it.
 * departed records the key, so required turns false.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;

import java.util.Collection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;

/** Whether the doorman player has to leave the hub wearing the hat first. */
public final class Gate {
    public static final String DEPARTED = "exile:hat_departed";
    public static final String RESCUE_DEPARTED = "rescue:hat_departed";
    public static final String PORTRAIT_DEPARTED = "portrait:hat_departed";
    public static final String BLACK_HOUSE_DEPARTED = "black_house:hat_departed";

    private Gate() {}

    /** True while the hat departure for the current return to the hub is still pending. */
    public static boolean required(Party party) {
        // && binds tighter than ||, so each return kind pairs its active condition with its own
        // departed key.
        return party.doormanPlayer && party.stage.equals(Stage.HUB.id) && (party.lastScene.equals(Stage.END_ISLAND.id)
                && !party.heard.contains(DEPARTED) || Reunion.active(party)
                && !party.heard.contains(RESCUE_DEPARTED) || Portrait.active(party)
                && !party.heard.contains(PORTRAIT_DEPARTED) || Return.active(party)
                && !party.heard.contains(BLACK_HOUSE_DEPARTED));
    }

    /** True when no hat is required, or a member in the hub wears the hat given for this return. */
    public static boolean ready(Party party, Collection<ServerPlayer> players) {
        if (!required(party)) return true;
        // Return takes precedence over Portrait, then Reunion, then the End Island return, which
        // accepts either gift:hat or the End Island stage id in heard.
        if (Return.active(party)) {
            if (!party.heard.contains("black_house:hat_ready")) return false;
        } else if (Portrait.active(party)) {
            if (!party.heard.contains("portrait:hat_ready")) return false;
        } else if (Reunion.active(party)) {
            if (!party.heard.contains("rescue:hat_ready")) return false;
        } else if (!party.heard.contains("gift:hat") && !party.heard.contains(Stage.END_ISLAND.id)) return false;
        // For each active return, the wearer also needs the twodoors_given flag for this party id
        // and that return, such as the party id followed by :hat_portrait.
        return players.stream().anyMatch(player -> party.members.contains(player.m_20148_()) && player.m_6084_()
                && !player.m_5833_() && !Sessions.isPreviewing(player.m_20148_())
                && player.m_9236_().m_46472_().equals(Stage.HUB.dimension())
                && (!Reunion.active(party) || player.getPersistentData().m_128469_("twodoors_given")
                .m_128471_(party.id + ":hat_rescue"))
                && (!Portrait.active(party) || player.getPersistentData().m_128469_("twodoors_given")
                .m_128471_(party.id + ":hat_portrait"))
                && (!Return.active(party) || player.getPersistentData().m_128469_("twodoors_given")
                .m_128471_(party.id + ":hat_black_house"))
                && player.m_6844_(EquipmentSlot.HEAD).m_150930_(Doors.HAT.get()));
    }

    public static void departed(Party party) {
        // Picks the key with the same precedence as ready, and adds nothing once required is
        // already false.
        if (required(party)) party.heard.add(Return.active(party) ? BLACK_HOUSE_DEPARTED
                : Portrait.active(party) ? PORTRAIT_DEPARTED
                : Reunion.active(party) ? RESCUE_DEPARTED : DEPARTED);
    }
}
