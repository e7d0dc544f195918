/*
 * An end-portal block entity built on the STARFIELD_SURFACE_ENTITY type, which Starfield creates
 * for each of its blocks.
 */
package com.evtenia.twodoors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.TheEndPortalBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class Stars extends TheEndPortalBlockEntity {
    public Stars(BlockPos pos, BlockState state) { super(Doors.STARFIELD_SURFACE_ENTITY.get(), pos, state); }
}
