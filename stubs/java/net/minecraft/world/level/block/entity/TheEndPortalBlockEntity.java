// Plain stand-in for Minecraft 1.20.1's TheEndPortalBlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class TheEndPortalBlockEntity extends BlockEntity {
    protected TheEndPortalBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
    public TheEndPortalBlockEntity(BlockPos pos, BlockState state) { this(BlockEntityType.END_PORTAL, pos, state); }

    /** shouldRenderFace(direction) */
    public boolean m_6665_(Direction direction) { return direction.m_122434_() == Direction.Axis.Y; }
}
