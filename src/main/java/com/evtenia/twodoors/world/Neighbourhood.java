/*
 * Adds block placements to a plan map for two copies of the estate house, at X offsets -72 and 72
 * from the party cell, and lays streets around and between all three houses. A later put replaces
 * an earlier one at the same position. So each copy's plot is cleared before the copy is written,
 * and the streets, written last, win where they overlap a plot. houseAt and searchPoints find
 * houses by the same offsets.
 */
package com.evtenia.twodoors.world;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Copies of the estate house placed beside it, joined by streets. */
public final class Neighbourhood {
private Neighbourhood() {}
/**
 * Index 0 is the house at the cell itself, and indices 1 and 2 are the copies.
 */
public static final List<Integer> HOUSE_X = List.of(0, -72, 72);

public static void add(Map<BlockPos, BlockState> plan, Party party) {
    add(plan, party, Rooms.estateBlocks());
  }

  /**
   * Returns the index of the first house whose box contains the point, or -1. Each box spans X -25
   * to +30 around the house offset, Z -20 to +55 and Y 64 to 88.
   */
  public static int houseAt(Party party, Vec3 position) {
    for (int i = 0; i < HOUSE_X.size(); i++) {
      int x = party.cellX() + HOUSE_X.get(i);
      if (new AABB(x - 25, 64.0, party.cellZ() - 20, x + 30, 88.0, party.cellZ() + 55)
          .m_82390_(position)) return i;
    }
    return -1;
  }

  /** Four search points around the given house. */
  public static List<Vec3> searchPoints(Party party, int house) {
    // floorMod wraps any index, so -1 picks 72 and 3 picks 0.
    int x = party.cellX() + HOUSE_X.get(Math.floorMod(house, HOUSE_X.size()));
    int z = party.cellZ();
    return List.of(
        new Vec3(x + 0.5, 65.0, z - 29.5),
        new Vec3(x + 36.5, 65.0, z + 18.5),
        new Vec3(x + 0.5, 65.0, z + 60.5),
        new Vec3(x - 34.5, 65.0, z + 18.5));
  }

  public static void add(
      Map<BlockPos, BlockState> plan, Party party, List<Builder.Placement> original) {
    for (int offset : HOUSE_X) {
      // The house at offset 0 is not rebuilt here.
      if (offset == 0) continue;
      // Each copy's plot spans X -27..31, Z -24..56 and Y 62..86. It gets one block type below 64,
      // another at 64 and a third above.
      for (int x = -27; x <= 31; x++)
        for (int z = -24; z <= 56; z++)
          for (int y = 62; y <= 86; y++)
            plan.put(
                new BlockPos(party.cellX() + offset + x, y, party.cellZ() + z),
                (y < 64
                    ? net.minecraft.world.level.block.Blocks.f_50493_
                    : y == 64 ? net.minecraft.world.level.block.Blocks.f_50440_ : net.minecraft.world.level.block.Blocks.f_50016_)
                    .m_49966_());
      // Placements of the f_50375_ type are skipped, and the rest are shifted by the house offset
      // and raised by 64.
      for (var block : original)
        if (!block.state().m_60713_(net.minecraft.world.level.block.Blocks.f_50375_))
          plan.put(
              block.pos().m_7918_(party.cellX() + offset, 64, party.cellZ()), block.state());
    }
    for (int x = -110; x <= 110; x++)
      for (int z = -34; z <= 65; z++) {
        // Streets are the bands Z <= -25 and Z >= 57 across the full width, plus the gaps X
        // -41..-29 and 32..44 between houses.
        boolean street =
            z <= -25
                || z >= 57
                || x >= -41 && x <= -29
                || x >= 32 && x <= 44;
        if (!street) continue;
        // Each street column gets a base at 61..63 and a surface at 64, and is cleared from 65 to
        // 81.
        for (int y = 61; y <= 63; y++)
          plan.put(new BlockPos(party.cellX() + x, y, party.cellZ() + z),
              net.minecraft.world.level.block.Blocks.f_50493_.m_49966_());
        plan.put(new BlockPos(party.cellX() + x, 64, party.cellZ() + z),
            net.minecraft.world.level.block.Blocks.f_152481_.m_49966_());
        for (int y = 65; y <= 81; y++)
          plan.put(new BlockPos(party.cellX() + x, y, party.cellZ() + z),
              net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
      }
  }
}
