// Plain stand-in for Minecraft 1.20.1's DoorBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A two-block door: both halves keep FACING/OPEN/HINGE/POWERED in step through shape updates. */
public class DoorBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_52726_ = BlockStateProperties.HORIZONTAL_FACING;
    /** OPEN */
    public static final BooleanProperty f_52727_ = BlockStateProperties.f_61446_;
    /** HINGE */
    public static final EnumProperty<DoorHingeSide> f_52728_ = BlockStateProperties.DOOR_HINGE;
    /** POWERED */
    public static final BooleanProperty f_52729_ = BlockStateProperties.f_61448_;
    /** HALF */
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.DOUBLE_BLOCK_HALF;
    private final BlockSetType type;

    public DoorBlock(Properties properties, BlockSetType type) {
        super(properties.m_60955_());
        this.type = type;
        m_49959_(f_49792_.m_61090_().m_61124_(f_52726_, Direction.NORTH).m_61124_(f_52727_, false)
                .m_61124_(f_52728_, DoorHingeSide.LEFT).m_61124_(f_52729_, false).m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }

    /** type() */
    public BlockSetType m_278711_() { return type; }
    /** isOpen(state) */
    public boolean m_52815_(BlockState state) { return state.m_61143_(f_52727_); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52730_, f_52726_, f_52727_, f_52728_, f_52729_);
    }

    /** The 3-pixel panel: on the side away from FACING when shut, swung to the hinge side when open. */
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.m_61143_(f_52726_);
        Direction side = !state.m_61143_(f_52727_) ? facing
                : state.m_61143_(f_52728_) == DoorHingeSide.RIGHT ? facing.m_122428_() : facing.m_122427_();
        return panel(side.m_122424_(), 3);
    }

    static VoxelShape panel(Direction at, double thickness) {
        return switch (at) {
            case NORTH -> m_49796_(0, 0, 0, 16, 16, thickness);
            case SOUTH -> m_49796_(0, 0, 16 - thickness, 16, 16, 16);
            case WEST -> m_49796_(0, 0, 0, thickness, 16, 16);
            case EAST -> m_49796_(16 - thickness, 0, 0, 16, 16, 16);
            case DOWN -> m_49796_(0, 0, 0, 16, thickness, 16);
            case UP -> m_49796_(0, 16 - thickness, 0, 16, 16, 16);
        };
    }

    @Override public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return (type == PathComputationType.LAND || type == PathComputationType.AIR) && state.m_61143_(f_52727_);
    }

    /** The other half follows this one; a half whose partner is gone turns to air. */
    @Override public BlockState m_7417_(BlockState state, Direction d, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        DoubleBlockHalf half = state.m_61143_(f_52730_);
        // Only the vertical partner is checked; Minecraft's door also turns its lower half to air
        // when the block beneath can no longer hold it.
        if (d.m_122434_() != Direction.Axis.Y || (half == DoubleBlockHalf.LOWER) != (d == Direction.UP)) return state;
        if (!neighbour.m_60713_(this) || neighbour.m_61143_(f_52730_) == half) return Blocks.f_50016_.m_49966_();
        return state.m_61124_(f_52726_, neighbour.m_61143_(f_52726_)).m_61124_(f_52727_, neighbour.m_61143_(f_52727_))
                .m_61124_(f_52728_, neighbour.m_61143_(f_52728_)).m_61124_(f_52729_, neighbour.m_61143_(f_52729_));
    }

    @Override public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        Level level = context.m_43725_();
        if (pos.m_123342_() >= level.m_151558_() - 1 || !level.m_8055_(pos.m_7494_()).m_247087_()) return null;
        // Hinge stays LEFT and open and powered stay false; Minecraft picks the hinge from
        // neighbours and opens a door placed next to a redstone signal.
        return m_49966_().m_61124_(f_52726_, context.m_8125_()).m_61124_(f_52730_, DoubleBlockHalf.LOWER);
    }

    /** Places the upper half above the lower one. */
    @Override public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        level.m_7731_(pos.m_7494_(), state.m_61124_(f_52730_, DoubleBlockHalf.UPPER), 3);
    }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!type.canOpenByHand()) return InteractionResult.PASS;
        state = state.m_61122_(f_52727_);
        level.m_7731_(pos, state, 10);
        boolean open = state.m_61143_(f_52727_);
        level.m_5594_(player, pos, open ? type.f_271141_() : type.f_271502_(), SoundSource.BLOCKS, 1.0F, level.f_46441_.m_188501_() * 0.1F + 0.9F);
        level.m_142346_(player, open ? GameEvent.f_157796_ : GameEvent.f_157793_, pos);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** A redstone signal at either half opens the door, and its loss closes it. */
    @Override public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos from) {
        boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_());
        if (block == this || powered == state.m_61143_(f_52729_)) return;
        if (powered != state.m_61143_(f_52727_)) m_153165_(null, level, state.m_61124_(f_52729_, powered), pos, powered);
        else level.m_7731_(pos, state.m_61124_(f_52729_, powered), 2);
    }

    /** setOpen(entity, level, state, pos, open) */
    public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.m_60713_(this) || state.m_61143_(f_52727_) == open) return;
        level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
        level.m_5594_(null, pos, open ? type.f_271141_() : type.f_271502_(), SoundSource.BLOCKS, 1.0F, level.f_46441_.m_188501_() * 0.1F + 0.9F);
        level.m_142346_(entity, open ? GameEvent.f_157796_ : GameEvent.f_157793_, pos);
    }
}
