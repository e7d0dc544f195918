/*
 * Describes the two doors of a party's end-island cell and keeps them in place. doors gives their
 * positions, sync rewrites any door half whose state differs from the expected one, and
 * portalContact decides whether a player is touching a starfield portal inside the party's island
 * area.
 */
package com.evtenia.twodoors.world;

import java.util.List;

import com.evtenia.twodoors.Doors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;

/** End-island doors and starfield portal contact. */
public final class Island {
    /**
     * The order matters: sync gives index 0 and index 1 different door blocks. The first position
     * comes from the stage exit and the party cell at y 64. The second is fixed relative to the
     * cell, e.g. cellX 100, cellZ 200 gives (91, 71, 225).
     */
    public static List<BlockPos> doors(Party party) {
        return List.of(Rooms.exit(Stage.END_ISLAND).m_7918_(party.cellX(), 64, party.cellZ()),
                new BlockPos(party.cellX() - 9, 71, party.cellZ() + 25));
    }

    /** True only when a starfield portal inside the island bounds touches the player's hitbox. */
    public static boolean portalContact(ServerPlayer player, Party party, BlockPos portal) {
        if (!player.m_9236_().m_8055_(portal).m_60713_(Doors.STARFIELD_SURFACE.get())) return false;
        // The portal's block centre (+0.5 on each axis) must lie inside the island bounds placed
        // at the party cell, so a portal outside this party's island is ignored.
        if (!Builder.bounds(Stage.END_ISLAND, party).m_82386_(party.cellX(), 0, party.cellZ())
                .m_82393_(portal.m_123341_() + 0.5, portal.m_123342_() + 0.5, portal.m_123343_() + 0.5)) return false;
        // The hit area covers the lower three quarters of the portal block.
        return player.m_20191_().m_82381_(new AABB(portal.m_123341_(), portal.m_123342_(),
                portal.m_123343_(), portal.m_123341_() + 1, portal.m_123342_() + 0.75, portal.m_123343_() + 1));
    }

    /** Restores the exit and both island doors while the island is loaded and not being built. */
    public static void sync(ServerLevel level, Party party) {
        // Returns early in other dimensions or while Geometry reports the island as being built,
        // so doors are not rewritten in the middle of a build.
        if (!level.m_46472_().equals(Stage.END_ISLAND.dimension())
                || Geometry.building(party, Stage.END_ISLAND)) return;
        Exit.sync(level, party, Stage.END_ISLAND);
        List<BlockPos> doors = doors(party);
        for (int index = 0; index < doors.size(); index++) {
            BlockPos lower = doors.get(index);
            // Each door is checked on its own; a position that fails this test skips only that
            // door.
            if (!level.m_46805_(lower)) continue;
            // The first door and the second use different door blocks, and both face south.
            BlockState door = (index == 0 ? Blocks.f_50672_ : Blocks.f_220853_)
                    .m_49966_().m_61124_(DoorBlock.f_52726_, Direction.SOUTH);
            for (DoubleBlockHalf half : DoubleBlockHalf.values()) {
                BlockPos position = half == DoubleBlockHalf.LOWER ? lower : lower.m_7494_();
                BlockState expected = door.m_61124_(DoorBlock.f_52730_, half);
                // A half is written only when its current state differs, so a door already in
                // place causes no block write.
                if (!level.m_8055_(position).equals(expected)) level.m_7731_(position, expected, 18);
            }
        }
    }

    private Island() {}
}
