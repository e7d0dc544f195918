/*
 * Keeps, per source stage, the id of the first counted door a party takes, and after that rejects
 * any other counted door from that stage. choose calls allows before recording anything.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Door;
import com.evtenia.twodoors.Doors;

import net.minecraftforge.registries.ForgeRegistries;

/** Records and enforces one door choice per branching stage. */
public final class Choice {
  public static String id(Door door) {
    return ForgeRegistries.BLOCKS.getKey(door).m_135815_();
  }

  /**
   * Only non-return doors leaving the hub, arrival, three doors or green baby stages count; allows
   * passes every other door at once.
   */
  private static boolean choice(Stage source, Door door) {
    return door.role != Doors.DoorRole.RETURN
        && (source == Stage.HUB
            || source == Stage.ARRIVAL
            || source == Stage.THREE_DOORS
            || source == Stage.GREEN_BABY);
  }

  public static boolean allows(Party party, Stage source, Door door) {
    if (!choice(source, door)) return true;
    // A null entry means no choice has been made yet, so any door passes this part.
    String selected = party.doorChoices.get(source.id);
    return (selected == null || selected.equals(id(door)))
        // While a hub rewind is pending, only the rewind door may be taken there.
        && (!party.rewindPending
            || source != Stage.HUB
            || party.rewindDoor.isEmpty()
            || party.rewindDoor.equals(id(door)));
  }

  public static boolean choose(Party party, Stage source, Door door) {
    if (!allows(party, source, door)) return false;
    // Taking the same door again writes the same id back.
    if (choice(source, door)) party.doorChoices.put(source.id, id(door));
    return true;
  }

  private Choice() {}
}
