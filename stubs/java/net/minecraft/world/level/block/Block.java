// Plain stand-in for Minecraft 1.20.1's Block: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    /** stateDefinition */
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        f_49792_ = builder.create(BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    /** box(x1, y1, z1, x2, y2, z2) in pixels (0..16) */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** createBlockStateDefinition(builder) */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { }
    /** registerDefaultState(state) */
    protected final void m_49959_(BlockState state) { defaultState = state; }
    /** defaultBlockState() */
    public final BlockState m_49966_() { return defaultState; }
    /** getStateDefinition() */
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }
    /** getStateForPlacement(context) */
    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }
    /** setPlacedBy(level, pos, state, placer, stack) */
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) { }
    /** playerWillDestroy(level, pos, state, player) */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) { }
    /** animateTick(state, level, pos, random): client particles */
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) { }
    /** Forge onDestroyedByPlayer: removes the block (true when it was removed) */
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        // playerWillDestroy has an empty body in this stub, whereas Minecraft's spawns break
        // particles and sound and sends a block-destroy game event before the block is replaced.
        m_5707_(level, pos, state, player);
        return level.m_7731_(pos, fluid.m_76188_(), level.f_46443_ ? 11 : 3);
    }
    /** asItem(): the block item registered for this block, else air */
    @Override public Item m_5456_() {
        if (item == null) {
            for (Item i : BuiltInRegistries.f_257033_) if (i instanceof BlockItem b && b.m_40614_() == this) { item = i; break; }
            if (item == null) return Items.f_41852_;
        }
        return item;
    }
    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
