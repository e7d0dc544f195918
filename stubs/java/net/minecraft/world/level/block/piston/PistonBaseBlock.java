// Plain stand-in for Minecraft 1.20.1's PistonBaseBlock: only the members this mod calls.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.PistonType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.PistonEvent;

/** A plain piston: moved only through {@link #move}, which the launcher calls (no redstone here). */
public class PistonBaseBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty EXTENDED = BlockStateProperties.EXTENDED;
    private final boolean sticky;

    public PistonBaseBlock(boolean sticky, Properties properties) {
        super(properties);
        this.sticky = sticky;
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(EXTENDED, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING, EXTENDED); }

    /**
     * Extends (or retracts) the piston at pos: fires PistonEvent.Pre first (cancelled: nothing moves), then pushes
     * the line in front one block, breaking what breaks; a sticky piston pulls one block back. True when it moved.
     */
    public static boolean move(Level level, BlockPos pos, boolean extend) {
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof PistonBaseBlock piston) || state.m_61143_(EXTENDED) == extend) return false;
        Direction facing = state.m_61143_(FACING);
        if (MinecraftForge.EVENT_BUS.post(new PistonEvent.Pre(level, pos, facing,
                extend ? PistonEvent.PistonMoveType.EXTEND : PistonEvent.PistonMoveType.RETRACT))) return false;
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, facing, extend);
        if (extend) {
            if (!resolver.m_60422_()) return false;
            shift(level, resolver);
            level.m_7731_(pos, state.m_61124_(EXTENDED, true), 18);
            level.m_7731_(pos.m_121945_(facing), Blocks.PISTON_HEAD.m_49966_().m_61124_(PistonHeadBlock.FACING, facing)
                    .m_61124_(PistonHeadBlock.TYPE, piston.sticky ? PistonType.STICKY : PistonType.DEFAULT), 3);
        } else {
            if (level.m_8055_(pos.m_121945_(facing)).m_60734_() instanceof PistonHeadBlock) level.m_7731_(pos.m_121945_(facing), Blocks.f_50016_.m_49966_(), 18);
            level.m_7731_(pos, state.m_61124_(EXTENDED, false), 3);
            if (piston.sticky && resolver.m_60422_()) shift(level, resolver);
        }
        // No PistonEvent.Post is fired, unlike Forge's piston, which posts one after the blocks
        // move.
        return true;
    }

    private static void shift(Level level, PistonStructureResolver resolver) {
        Direction d = resolver.m_60439_();
        // Broken blocks drop nothing here, whereas Minecraft's piston drops their items.
        for (BlockPos p : resolver.m_60437_()) level.m_46961_(p, false);
        List<BlockPos> push = resolver.m_60436_();
        List<BlockState> states = new ArrayList<>();
        List<CompoundTag> data = new ArrayList<>();
        for (BlockPos p : push) {
            states.add(level.m_8055_(p));
            BlockEntity be = level.m_7702_(p);
            data.add(be == null ? null : be.m_187480_());
        }
        // Blocks jump to their new places at once here, where Minecraft places moving-piston
        // blocks that finish the move on later ticks.
        for (BlockPos p : push) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        for (int i = push.size() - 1; i >= 0; i--) {
            BlockPos to = push.get(i).m_121945_(d);
            level.m_7731_(to, states.get(i), 3);
            BlockEntity be = level.m_7702_(to);
            if (be != null && data.get(i) != null) be.m_142466_(data.get(i));
        }
    }
}
