// Plain stand-in for Minecraft 1.20.1's BlockBehaviour: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Per-block behaviour hooks; the states call them. */
public abstract class BlockBehaviour {
    protected final Properties properties;
    /** hasCollision */
    protected final boolean f_60443_;

    protected BlockBehaviour(Properties properties) { this.properties = properties; this.f_60443_ = properties.hasCollision; }

    /** use(state, level, pos, player, hand, hit) */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    /** getShape(state, level, pos, context) */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return properties.isAir ? Shapes.m_83040_() : Shapes.m_83144_(); }
    /** getCollisionShape(state, level, pos, context) */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_60443_ ? state.m_60651_(level, pos, context) : Shapes.m_83040_();
    }
    /** getRenderShape(state) */
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    /** isPathfindable(state, level, pos, type) */
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Water paths are always refused and air paths follow hasCollision in this stub; the game
        // allows water paths where the fluid at the position is water and, as for land, allows air
        // paths unless the collision shape is a full block.
        return type == PathComputationType.LAND ? !state.m_60838_(level, pos) : type == PathComputationType.AIR && !f_60443_;
    }
    /** entityInside(state, level, pos, entity) */
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) { }
    /** onPlace(state, level, pos, oldState, movedByPiston) */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) { }
    /** onRemove(state, level, pos, newState, movedByPiston): drops the block entity when the block changes */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
    }
    /** tick(state, level, pos, random): a scheduled block tick */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { }
    /** updateShape(state, direction, neighbour, level, pos, neighbourPos) */
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) { return state; }
    /** rotate(state, rotation): turns direction and axis properties */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // The game's base method returns the state unchanged and leaves rotation to each block;
        // this stub turns every horizontal direction value the property allows and swaps the X and
        // Z axes on quarter turns.
        BlockState out = state;
        for (Property<?> p : state.m_61147_()) {
            Object v = state.m_61143_((Property) p);
            if (v instanceof Direction d && d != Direction.UP && d != Direction.DOWN) {
                Direction r = rotation.m_55954_(d);
                if (p.m_6908_().contains(r)) out = out.m_61124_((Property) p, r);
            } else if (v instanceof Direction.Axis a && a != Direction.Axis.Y
                    && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90)) {
                out = out.m_61124_((Property) p, a == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
            }
        }
        return out;
    }
    /** getFluidState(state) */
    public FluidState m_5888_(BlockState state) { return FluidState.EMPTY; }
    /** neighborChanged(state, level, pos, block, fromPos): a neighbour told this block that it changed */
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos from) { }
    /** getSignal(state, level, pos, direction): the redstone power given to the neighbour on the side opposite direction */
    public int signal(BlockState state, Level level, BlockPos pos, Direction direction) { return 0; }

    /** The settings a block is made with (plain stand-in: only those the world uses). */
    public static class Properties {
        boolean hasCollision = true, canOcclude = true, isAir, replaceable, noLoot, noParticles, liquid;
        float destroyTime, explosionResistance;
        ToIntFunction<BlockState> lightEmission = s -> 0;

        public static Properties of() { return new Properties(); }
        /** copy(block) */
        public static Properties m_60926_(BlockBehaviour block) {
            Properties p = new Properties(), o = block.properties;
            p.hasCollision = o.hasCollision; p.canOcclude = o.canOcclude; p.isAir = o.isAir; p.replaceable = o.replaceable;
            p.noLoot = o.noLoot; p.noParticles = o.noParticles; p.liquid = o.liquid; p.destroyTime = o.destroyTime;
            p.explosionResistance = o.explosionResistance; p.lightEmission = o.lightEmission;
            return p;
        }
        /** noCollission() */
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
        /** noOcclusion() */
        public Properties m_60955_() { canOcclude = false; return this; }
        /** noParticlesOnBreak() */
        public Properties m_222994_() { noParticles = true; return this; }
        /** noLootTable() */
        public Properties m_60988_() { noLoot = true; return this; }
        /** lightLevel(function) */
        public Properties m_60953_(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
        /** strength(destroyTime, explosionResistance) */
        public Properties m_60913_(float destroy, float resistance) { destroyTime = destroy; explosionResistance = Math.max(0, resistance); return this; }
        /** strength(value) */
        public Properties m_60978_(float value) { return m_60913_(value, value); }
        /** instabreak() */
        public Properties m_60966_() { return m_60913_(0, 0); }
        /** air() */
        public Properties air() { isAir = true; replaceable = true; return m_60910_(); }
        /** replaceable() */
        public Properties replaceable() { replaceable = true; return this; }
        /**
         * In this stub liquid() and air() also make the block replaceable and without collision;
         * in the game they set only their own flag, and blocks call replaceable() and
         * noCollission() themselves.
         */
        public Properties liquid() { liquid = true; replaceable = true; return m_60910_(); }
    }

    /** The state view of a block: delegates to the block's behaviour. */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, StateDefinition<Block, ?> definition, int index, Map<Property<?>, Comparable<?>> values) {
            super(owner, definition, index, values);
        }

        /** getBlock() */
        public Block m_60734_() { return f_61112_; }
        /** is(block) */
        public boolean m_60713_(Block block) { return f_61112_ == block; }
        /** is(tag) */
        public boolean m_204336_(TagKey<Block> tag) { return tag.contains(BuiltInRegistries.f_256975_.m_7981_(f_61112_)); }
        /** isAir() */
        public boolean m_60795_() { return f_61112_.properties.isAir; }
        /** hasBlockEntity() */
        public boolean m_155947_() { return f_61112_ instanceof EntityBlock; }
        /** canBeReplaced() */
        public boolean m_247087_() { return f_61112_.properties.replaceable; }
        /** canOcclude() */
        public boolean m_60815_() { return f_61112_.properties.canOcclude; }
        /** liquid() */
        public boolean m_278721_() { return f_61112_.properties.liquid; }
        /** getLightEmission() */
        public int m_60791_() { return f_61112_.properties.lightEmission.applyAsInt(asState()); }
        /** getDestroySpeed(level, pos) */
        public float m_60800_(BlockGetter level, BlockPos pos) { return f_61112_.properties.destroyTime; }
        /** explosion resistance (plain accessor) */
        public float explosionResistance() { return f_61112_.properties.explosionResistance; }
        /** getFluidState() */
        public FluidState m_60819_() { return f_61112_.m_5888_(asState()); }
        /** getRenderShape() */
        public RenderShape m_60799_() { return f_61112_.m_7514_(asState()); }
        /** getShape(level, pos) */
        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return m_60651_(level, pos, CollisionContext.m_82749_()); }
        /** getShape(level, pos, context) */
        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) { return f_61112_.m_5940_(asState(), level, pos, context); }
        /** getCollisionShape(level, pos) */
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return m_60742_(level, pos, CollisionContext.m_82749_()); }
        /** getCollisionShape(level, pos, context) */
        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) { return f_61112_.m_5939_(asState(), level, pos, context); }
        /** isCollisionShapeFullBlock(level, pos) */
        public boolean m_60838_(BlockGetter level, BlockPos pos) { return full(m_60812_(level, pos)); }
        /** isSolidRender(level, pos) */
        public boolean m_60804_(BlockGetter level, BlockPos pos) { return m_60815_() && full(m_60808_(level, pos)); }
        /** isFaceSturdy(level, pos, face): some collision box covers that whole face */
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
            // A face counts as sturdy here only if one box spans it; the game also counts a face
            // that several boxes cover together. full() below has the same limit.
            for (AABB b : m_60812_(level, pos).m_83299_()) {
                boolean touches = switch (face) {
                    case DOWN -> b.f_82289_ <= 0; case UP -> b.f_82292_ >= 1; case NORTH -> b.f_82290_ <= 0;
                    case SOUTH -> b.f_82293_ >= 1; case WEST -> b.f_82288_ <= 0; case EAST -> b.f_82291_ >= 1;
                };
                boolean covers = switch (face.m_122434_()) {
                    case X -> b.f_82289_ <= 0 && b.f_82292_ >= 1 && b.f_82290_ <= 0 && b.f_82293_ >= 1;
                    case Y -> b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82290_ <= 0 && b.f_82293_ >= 1;
                    case Z -> b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82289_ <= 0 && b.f_82292_ >= 1;
                };
                if (touches && covers) return true;
            }
            return false;
        }
        /** isPathfindable(level, pos, type) */
        public boolean m_60647_(BlockGetter level, BlockPos pos, PathComputationType type) { return f_61112_.m_7357_(asState(), level, pos, type); }
        /** getSeed(pos): a fixed number per position */
        public long m_60726_(BlockPos pos) {
            // The game multiplies x by 3129871 in int arithmetic before widening, so for x beyond
            // about ±686 the product overflows and its seed differs from this long product.
            long l = (long) pos.m_123341_() * 3129871L ^ (long) pos.m_123343_() * 116129781L ^ (long) pos.m_123342_();
            return (l * l * 42317861L + l * 11L) >> 16;
        }
        /** rotate(rotation) */
        public BlockState m_60717_(Rotation rotation) { return f_61112_.m_6843_(asState(), rotation); }
        /** use(level, player, hand, hit) */
        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return f_61112_.m_6227_(asState(), level, hit.m_82425_(), player, hand, hit);
        }
        /** entityInside(level, pos, entity) */
        public void m_60682_(Level level, BlockPos pos, Entity entity) { f_61112_.m_7892_(asState(), level, pos, entity); }
        /** updateShape(direction, neighbour, level, pos, neighbourPos) */
        public BlockState m_60728_(Direction d, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
            return f_61112_.m_7417_(asState(), d, neighbour, level, pos, neighbourPos);
        }
        /** tick(level, pos, random) */
        public void m_222963_(ServerLevel level, BlockPos pos, RandomSource random) { f_61112_.m_213897_(asState(), level, pos, random); }

        protected abstract BlockState asState();

        private static boolean full(VoxelShape shape) {
            for (AABB b : shape.m_83299_())
                if (b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1) return true;
            return false;
        }
    }
}
