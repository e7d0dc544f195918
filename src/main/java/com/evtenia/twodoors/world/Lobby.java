/*
 * Chooses whether a party uses the compact hub layout and gives entry offsets for each case.
 */
package com.evtenia.twodoors.world;

public final class Lobby {
    public static final String REVISION = "map-r36-original-compact:hub";

    public static boolean requested(Party party) {
        return !party.doormanPlayer && !Outdoors.requested(party);
    }

    /**
     * Once HUB is built, the stored map revision decides; before that, the request does.
     */
    public static boolean active(Party party) {
        return party.built.contains(Stage.HUB.id)
                ? REVISION.equals(party.mapRevisions.get(Stage.HUB.id))
                : requested(party);
    }

    /**
     * The active layout shifts entry by 3 and the portal entry Z to 3.5; otherwise 0 and 0.22.
     */
    public static double entryOffset(Party party) { return active(party) ? 3 : 0; }

    public static double portalEntryZ(Party party) { return active(party) ? 3.5 : 0.22; }

    private Lobby() {}
}
