// Plain stand-in for Forge 47's BlockEvent family: block breaking, placing and fluid placement.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;

    /**
     * state is dropped, while Forge keeps it as getState().
     */
    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
    }

    public LevelAccessor getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    /** A player breaks a block; cancelling keeps it. */
    @Cancelable
    public static class BreakEvent extends BlockEvent {
        /**
         * Drops player, which Forge exposes as getPlayer().
         */
        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) { super(level, pos, state); }
    }

    /** An entity placed placedBlock at pos; cancelling undoes the placement. */
    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        /**
         * Drops entity and placedAgainst, which Forge exposes.
         */
        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placedBlock, BlockState placedAgainst, Entity entity) { super(level, pos, placedBlock); }
    }

    /** A fluid is about to set newState at pos; listeners may replace the state. */
    @Cancelable
    public static class FluidPlaceBlockEvent extends BlockEvent {
        private BlockState newState;
        private final BlockState origState;

        public FluidPlaceBlockEvent(LevelAccessor level, BlockPos pos, BlockPos liquidPos, BlockState state) {
            super(level, pos, state);
            this.newState = state;
            this.origState = level.m_8055_(pos);
        }

        public BlockState getNewState() { return newState; }

        public void setNewState(BlockState state) { newState = state; }

        public BlockState getOriginalState() { return origState; }
    }
}
