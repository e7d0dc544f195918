// Plain stand-in for Minecraft 1.20.1's Level: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A level: block states kept sparsely by position (a position never written holds {@link #terrain}), block
 * entities by position, entities in insertion order with maps by id and UUID. Subclasses: ServerLevel (the
 * real world) and the client's ClientLevel, made with {@code Level(dimension, clientSide)}; a client level
 * overrides the block and entity reads it mirrors.
 */
public abstract class Level implements LevelAccessor {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    /** NETHER */
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    /** END */
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));
    /** Where played sounds go (plain stand-in hook: "<sound id> at x y z"); ignored by default. */
    public static Consumer<String> SOUNDS = line -> { };

    /** isClientSide */
    public final boolean f_46443_;
    /** random */
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    protected final Map<Long, BlockState> blocks = new HashMap<>();
    protected final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Long, Integer> lights = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> byUuid = new HashMap<>();
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private final WorldBorder border = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    private final GameRules rules = new GameRules();
    protected long gameTime, dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    /** dimension() */
    public ResourceKey<Level> m_46472_() { return dimension; }
    @Override public boolean m_5776_() { return f_46443_; }
    /** getServer(): null on the client */
    @Override public MinecraftServer m_7654_() { return null; }
    /** getGameRules() */
    public GameRules m_46469_() { return rules; }
    /** getGameTime() */
    public long m_46467_() { return gameTime; }
    /** getDayTime() */
    public long m_46468_() { return dayTime; }
    /** damageSources() */
    public DamageSources m_269111_() { return damageSources; }
    @Override public WorldBorder m_6857_() { return border; }
    @Override public LevelLightEngine m_5518_() { return lightEngine; }
    /** holderLookup(registryKey) */
    public <T> HolderLookup<T> m_246945_(ResourceKey<? extends Registry<? extends T>> key) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        Registry<T> registry = (Registry) BuiltInRegistries.registry((ResourceKey) key);
        return registry.m_255303_();
    }

    // ---- blocks ----
    /** The state of a position never written: air (the server's overworld has flat ground). */
    protected BlockState terrain(BlockPos pos) { return Blocks.f_50016_.m_49966_(); }

    @Override public BlockState m_8055_(BlockPos pos) {
        // Outside the build limits this gives plain air, where Minecraft's Level gives void air.
        if (m_151570_(pos)) return Blocks.f_50016_.m_49966_();
        BlockState state = blocks.get(pos.m_121878_());
        return state != null ? state : terrain(pos);
    }
    @Override public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos.m_121878_());
        return be == null || be.m_58901_() ? null : be;
    }
    /** Every block entity of this level (plain stand-in accessor). */
    public Collection<BlockEntity> blockEntities() { return Collections.unmodifiableCollection(blockEntities.values()); }
    /** Every written position and its state (plain stand-in accessor, for saving). */
    public Map<Long, BlockState> writtenBlocks() { return Collections.unmodifiableMap(blocks); }

    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return m_7731_(pos, state, flags, 512); }

    /** setBlock(pos, state, flags, recursionLeft): stores the state, runs onRemove/onPlace, keeps block entities and updates neighbour shapes */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags, int recursion) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        long key = pos.m_121878_();
        blocks.put(key, state);
        int light = state.m_60791_();
        if (light > 0) lights.put(key, light); else lights.remove(key);
        boolean moved = (flags & 64) != 0;
        if (!f_46443_) old.m_60734_().m_6810_(old, this, pos, state, moved);
        else if (!old.m_60713_(state.m_60734_()) && old.m_155947_()) m_46747_(pos);
        if (m_8055_(pos) != state) return true;
        if (!f_46443_) state.m_60734_().m_6807_(state, this, pos, old, moved);
        if (state.m_155947_() && m_8055_(pos) == state) {
            BlockEntity be = m_7702_(pos);
            if (be == null) {
                be = ((EntityBlock) state.m_60734_()).m_142194_(pos, state);
                if (be != null) m_151523_(be);
            } else be.m_155250_(state);
        }
        // Of the flags, only 16 and 64 are read here. Flag 1 never notifies neighbours, since
        // updateNeighborsAt is not called, and flag 2 sends nothing, whereas Minecraft's setBlock
        // acts on both.
        if ((flags & 16) == 0 && recursion > 0) updateNeighbourShapes(pos, m_8055_(pos), flags & ~33, recursion - 1);
        return true;
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursion) {
        for (Direction d : Direction.values()) {
            BlockPos at = pos.m_121945_(d);
            BlockState neighbour = m_8055_(at);
            BlockState updated = neighbour.m_60728_(d.m_122424_(), state, this, at, pos);
            if (updated == neighbour) continue;
            if (updated.m_60795_() && !neighbour.m_60795_()) m_7740_(at, false, null, recursion);
            else m_7731_(at, updated, flags, recursion);
        }
    }

    /** updateNeighborsAt(pos, block): each neighbour's neighborChanged */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction d : Direction.values()) {
            BlockPos at = pos.m_121945_(d);
            BlockState state = m_8055_(at);
            state.m_60734_().neighborChanged(state, this, at, block, pos);
        }
    }

    /** hasNeighborSignal(pos): a neighbour gives this position redstone power */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) {
            BlockPos at = pos.m_121945_(d);
            BlockState state = m_8055_(at);
            if (state.m_60734_().signal(state, this, at, d) > 0) return true;
        }
        return false;
    }

    /** setBlockAndUpdate(pos, state) */
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    @Override public boolean m_7471_(BlockPos pos, boolean moved) {
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3 | (moved ? 64 : 0));
    }
    /**
     * The drop and breaker arguments are ignored here, so nothing drops and no break particles or
     * sound play, unlike Minecraft's destroyBlock.
     */
    @Override public boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int recursion) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3, recursion);
    }
    /** setBlockEntity(blockEntity) */
    public void m_151523_(BlockEntity be) {
        long key = be.m_58899_().m_121878_();
        BlockEntity old = blockEntities.get(key);
        if (old != null && old != be) old.m_7651_();
        be.m_142339_(this);
        be.m_6339_();
        blockEntities.put(key, be);
        be.onLoad();
    }
    /** removeBlockEntity(pos) */
    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.m_121878_());
        if (be != null) be.m_7651_();
    }
    /** sendBlockUpdated(pos, old, new, flags): clients read the server's blocks directly here */
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) { }
    /** blockEntityChanged(pos) */
    public void m_151543_(BlockPos pos) { }
    /**
     * scheduleTick has an empty body in this stub, so a scheduled block tick never runs; Minecraft
     * queues it to run after the delay.
     */
    @Override public void m_186460_(BlockPos pos, Block block, int delay) { }

    /** getChunkAt(pos) */
    public LevelChunk m_46745_(BlockPos pos) { return new LevelChunk(this, new ChunkPos(pos)); }
    /** getChunk(chunkX, chunkZ) */
    public LevelChunk m_6325_(int x, int z) { return new LevelChunk(this, new ChunkPos(x, z)); }
    /** isLoaded(pos) */
    public boolean m_46749_(BlockPos pos) { return m_46805_(pos); }
    /** isPositionEntityTicking(pos) */
    public boolean m_143340_(BlockPos pos) { return m_46805_(pos); }
    /** isInWorldBounds(pos) */
    public boolean m_46739_(BlockPos pos) { return !m_151570_(pos) && border.m_61937_(pos); }

    /** getBrightness(layer, pos): sky 15 unless a block that stops light is above; block light from the nearest sources */
    @Override public int m_45517_(LightLayer layer, BlockPos pos) {
        // Sky light is all or nothing here: any non-air block above for which m_60815_ holds gives
        // 0. Minecraft's light engine instead dims sky light gradually through blocks such as
        // water or leaves.
        if (layer == LightLayer.SKY) {
            for (int y = pos.m_123342_() + 1; y < m_151558_(); y++) {
                BlockState s = m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_()));
                if (!s.m_60795_() && s.m_60815_()) return 0;
            }
            return 15;
        }
        // Block light here is the strongest source's emission minus its Manhattan distance to pos,
        // with nothing in between blocking it, unlike Minecraft's light engine, which spreads
        // light around opaque blocks.
        int best = 0;
        for (Map.Entry<Long, Integer> e : lights.entrySet()) {
            int d = BlockPos.m_122022_(e.getKey()).m_123333_(pos);
            best = Math.max(best, e.getValue() - d);
        }
        return best;
    }

    // ---- entities ----
    /** addFreshEntity(entity): fires EntityJoinLevelEvent (cancelled: not added) */
    public boolean m_7967_(Entity entity) { return addEntity(entity, false); }

    /** Adds an entity (loadedFromDisk for entities read from a save); false when removed, a duplicate UUID or cancelled. */
    public boolean addEntity(Entity entity, boolean loadedFromDisk) {
        if (entity.m_213877_() || entities.get(entity.m_19879_()) == entity) return false;
        Entity same = byUuid.get(entity.m_20148_());
        if (same != null && same != entity && !same.m_213877_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk))) return false;
        entity.m_284535_(this);
        entities.put(entity.m_19879_(), entity);
        byUuid.put(entity.m_20148_(), entity);
        entity.onAddedToWorld();
        return true;
    }
    /** Takes an entity out of this level at once (plain stand-in; used when it changes level). */
    public void removeEntity(Entity entity) {
        if (entities.get(entity.m_19879_()) == entity) entities.remove(entity.m_19879_());
        if (byUuid.get(entity.m_20148_()) == entity) byUuid.remove(entity.m_20148_());
        entity.onRemovedFromWorld();
    }
    /** Drops entities marked removed. */
    protected void dropRemoved() {
        for (Entity e : new ArrayList<>(entities.values())) if (e.m_213877_()) removeEntity(e);
    }
    /** The live entities, in the order they were added (plain stand-in accessor). */
    public List<Entity> entityList() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (!e.m_213877_()) out.add(e);
        return out;
    }
    /** getEntity(id) */
    public Entity m_6815_(int id) {
        Entity e = entities.get(id);
        return e == null || e.m_213877_() ? null : e;
    }
    /** The entity with this UUID, null when absent or removed. */
    public Entity entityByUuid(UUID id) {
        Entity e = byUuid.get(id);
        return e == null || e.m_213877_() ? null : e;
    }
    @Override public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        return out;
    }
    @Override public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (!type.isInstance(e) || e.m_213877_() || !e.m_20191_().m_82381_(box)) continue;
            T t = type.cast(e);
            if (filter.test(t)) out.add(t);
        }
        return out;
    }
    @Override public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p && !e.m_213877_()) out.add(p);
        return out;
    }
    /** getNearestPlayer(x, y, z, maxDistance, filter) */
    public Player m_5788_(double x, double y, double z, double max, Predicate<Entity> filter) {
        Player best = null;
        double bestD = max < 0 ? Double.MAX_VALUE : max * max;
        for (Player p : m_6907_()) {
            double d = p.m_20275_(x, y, z);
            if (d < bestD && (filter == null || filter.test(p))) { best = p; bestD = d; }
        }
        return best;
    }

    // ---- sounds, particles, events ----
    @Override public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }
    /** playSound(except, x, y, z, sound, source, volume, pitch) */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        SOUNDS.accept(sound.m_11660_() + " at " + Math.round(x) + " " + Math.round(y) + " " + Math.round(z));
        if (!f_46443_) net.minecraft.client.Minecraft.serverSound(this, except, x, y, z, sound, source, volume, pitch);
    }
    /** playSound(except, entity, sound, source, volume, pitch) */
    public void m_6269_(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound, source, volume, pitch);
    }
    /** addParticle(particle, x, y, z, dx, dy, dz): drawn by the client only; nothing is drawn here */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }
    /**
     * Game events are dropped here; Minecraft's gameEvent passes them on to listeners such as
     * sculk sensors.
     */
    @Override public void m_142346_(Entity entity, GameEvent event, BlockPos pos) { }

    // ---- explosions ----
    /** explode(source, x, y, z, radius, interaction) */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return m_255391_(source, x, y, z, radius, false, interaction);
    }
    /** explode(source, x, y, z, radius, fire, interaction): picks, fires ExplosionEvent.Detonate, then removes what is left */
    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // The fire flag is ignored here, and MOB, BLOCK and TNT are passed on alike with no
        // mobGriefing check, unlike Minecraft, where fire sets blocks alight and MOB follows that
        // game rule.
        Explosion explosion = new Explosion(this, source, x, y, z, radius, interaction != ExplosionInteraction.NONE);
        explosion.m_46061_();
        explosion.m_46075_(true);
        return explosion;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    /** Advances game and day time by one tick (plain stand-in; the server calls it once per tick). */
    protected void tickTime() {
        gameTime++;
        if (m_46469_().m_46207_(GameRules.RULE_DAYLIGHT)) dayTime++;
    }
}
