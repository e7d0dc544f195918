/*
 * Places one "living_giant" moving structure at the party cell and tags it with the party id, but
 * only when the party's recorded living-terrain map revision starts with "map-r55". Under such a
 * map, any other kind of structure in that stage's dimension counts as retired. A party with no
 * recorded revision matches the empty default and gets neither.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Structure;

import net.minecraft.server.level.ServerLevel;

public final class Terrain {
    public static final String REVISION = "map-r55c-supplied-living-terrain:";

    public static boolean originalMap(Party party) {
        return party.mapRevisions.getOrDefault(Stage.LIVING_TERRAIN.id, "").startsWith("map-r55");
    }

    public static void spawn(ServerLevel level, Party party) {
        if (!originalMap(party)) return;
        Structure terrain = Doors.MOVING_STRUCTURE.get().m_20615_(level);
        if (terrain == null) return;
        terrain.setKind("living_giant", 0);
        terrain.m_7678_(party.cellX(), 65, party.cellZ(), 0, 0);
        terrain.getPersistentData().m_128359_("twodoors_party", party.id.toString());
        level.m_7967_(terrain);
    }

    public static boolean retired(Structure structure, Party party) {
        return structure.m_9236_().m_46472_().equals(Stage.LIVING_TERRAIN.dimension())
                && originalMap(party)
                && !structure.getKind().equals("living_giant");
    }

    private Terrain() {}
}
