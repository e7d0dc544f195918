// Plain stand-in for Minecraft 1.20.1's FenceBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * No placement or neighbour update sets the side flags, unlike Minecraft's fence.
 */
public class FenceBlock extends CrossCollisionBlock {
    public FenceBlock(Properties properties) { super(4, 24, properties); }
}
