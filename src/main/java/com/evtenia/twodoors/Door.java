/*
 * A vanilla door block that also carries a Doors.DoorRole fixed at construction, and that lets
 * only main-hand clicks open or close it while off-hand clicks pass.
 */
package com.evtenia.twodoors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.phys.BlockHitResult;

public class Door extends DoorBlock {
    /**
     * Final and set once in the constructor, so a door's role never changes after the block is
     * created.
     */
    public final Doors.DoorRole role;

    public Door(BlockBehaviour.Properties properties, BlockSetType type, Doors.DoorRole role) {
        super(properties, type);
        this.role = role;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     net.minecraft.world.entity.player.Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Only the main hand uses the door; off-hand clicks pass.
        return hand == InteractionHand.MAIN_HAND
                ? super.m_6227_(state, level, pos, player, hand, hit)
                : InteractionResult.PASS;
    }
}
