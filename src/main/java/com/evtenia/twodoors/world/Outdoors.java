/*
 * Decides whether the hub uses the outdoor or the wide layout, and gives door X positions for each
 * layout. Once the hub is built, the map revision recorded for it decides. Before that, the
 * party's stage and progress decide.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

public final class Outdoors {
  public static final AABB BOUNDS = new AABB(-74, 0, -73, 75, 256, 77);

  private Outdoors() {}

  public static boolean requested(Party party) {
    // On the main path, the end island always requests outdoors and the village never does.
    // Elsewhere, only doorman parties that have not passed the village request it.
    if (party.stage.equals(Stage.END_ISLAND.id) && !party.sideTrip) return true;
    if (party.stage.equals(Stage.BACKROOM_VILLAGE.id) && !party.sideTrip) return false;
    return party.doormanPlayer
        && party.completed <= Stage.storyIndex(Stage.BACKROOM_VILLAGE);
  }

  public static boolean active(Party party) {
    String revision = party.mapRevisions.getOrDefault(Stage.HUB.id, "");
    return !party.built.contains(Stage.HUB.id)
        ? requested(party)
        : revision.equals("map-r17-outdoor:hub")
            || revision.startsWith("map-r25-preserved-entries:outdoor_hub");
  }

  public static boolean wideIndoor(Party party) {
    return party.built.contains(Stage.HUB.id)
        ? party.mapRevisions.getOrDefault(Stage.HUB.id, "").equals("map-r29-four-doors:hub")
        : party.doormanPlayer && !requested(party);
  }

  public static boolean wide(Party party) {
    return active(party) || wideIndoor(party);
  }

  public static int[] doorXs(Party party) {
    // The wide layout has four doors at ±2 and ±6. The narrow list has six X values from -3 to 3,
    // leaving out 0.
    return wide(party) ? new int[] {-6, -2, 2, 6} : new int[] {-3, -2, -1, 1, 2, 3};
  }

  public static boolean doorX(Party party, int x) {
    // The narrow test accepts only ±1 and ±3, so -2 and 2 from doorXs do not pass it.
    return wide(party) ? x == -6 || x == -2 || x == 2 || x == 6 : x == -3 || x == -1 || x == 1 || x == 3;
  }

  public static int choiceX(Party party, Block kind) {
    // Slatted, teal and red map to indices 0 to 2, and any other block maps to 3. A teal door sits
    // at X 2 in the wide layout and at X 1 otherwise.
    int index = kind == Doors.SLATTED_DOOR.get() ? 0 : kind == Doors.TEAL_DOOR.get() ? 1 : kind == Doors.RED_DOOR.get() ? 2 : 3;
    return (wide(party) ? new int[] {6, 2, -2, -6} : new int[] {3, 1, -1, -3})[index];
  }
}
