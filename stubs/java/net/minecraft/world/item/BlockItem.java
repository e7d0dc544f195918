// Plain stand-in for Minecraft 1.20.1's BlockItem: only the members this mod calls.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        m_6192_(f_41373_, this);
    }

    /** getBlock() */
    public Block m_40614_() { return block; }
    /** registerBlocks(map, item) */
    public void m_6192_(Map<Block, Item> map, Item item) { map.put(block, item); }

    @Override
    public InteractionResult m_6225_(UseOnContext context) { return m_40576_(new BlockPlaceContext(context)); }

    /** place(BlockPlaceContext): sets the block, fires BlockEvent.EntityPlaceEvent; cancelled, the placement is undone */
    public InteractionResult m_40576_(BlockPlaceContext context) {
        if (!context.m_7059_()) return InteractionResult.FAIL;
        BlockState state = m_5965_(context);
        if (state == null) return InteractionResult.FAIL;
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockPos[] changed = placedCells(context, state);
        BlockState[] before = new BlockState[changed.length];
        for (int i = 0; i < changed.length; i++) before[i] = level.m_8055_(changed[i]);
        if (!m_7429_(context, state)) return InteractionResult.FAIL;
        // Unlike the game, no placing sound is played and the block's setPlacedBy is never called.
        Player player = context.m_43723_();
        if (!level.f_46443_) {
            BlockState against = level.m_8055_(pos.m_121945_(context.m_43719_().m_122424_()));
            // In the game Forge posts this event from its item-use hook and rolls back through
            // block snapshots, while here it is posted on the server only, after the blocks are
            // set.
            if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, level.m_8055_(pos), against, player))) {
                for (int i = changed.length - 1; i >= 0; i--) level.m_7731_(changed[i], before[i], 3);
                return InteractionResult.FAIL;
            }
        }
        if (player == null || !player.m_150110_().f_35937_) context.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
    /** The cells placeBlock changes (undone when the placement is cancelled). */
    protected BlockPos[] placedCells(BlockPlaceContext context, BlockState state) { return new BlockPos[] { context.m_8083_() }; }
    /** getPlacementState(BlockPlaceContext) */
    protected BlockState m_5965_(BlockPlaceContext context) { return block.m_5573_(context); }
    /** placeBlock(context, state) */
    protected boolean m_7429_(BlockPlaceContext context, BlockState state) { return context.m_43725_().m_7731_(context.m_8083_(), state, 11); }
}
