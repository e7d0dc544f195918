// Plain stand-in for Minecraft 1.20.1's ServerLevel: only the members this mod calls.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.storage.ChunkStorage;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A server level of the world folder: its blocks, block entities and entities are saved in
 * {@code <folder>/blocks.dat} (gzip NBT through {@link ChunkStorage}) and its SavedData in {@code <folder>/data/}.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Path folder;
    private final ServerChunkCache chunks = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;
    private final ChunkStorage storage;
    private final List<long[]> scheduled = new ArrayList<>();
    private final Map<Long, Block> scheduledBlocks = new java.util.HashMap<>();
    private final Set<Long> forcedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data").toFile());
        this.storage = new ChunkStorage(folder.resolve("blocks.dat"));
    }

    /** The flat ground of the overworld (bedrock at -64, stone, dirt, grass at 62); other levels are void. */
    @Override protected BlockState terrain(BlockPos pos) {
        if (!m_46472_().equals(Level.f_46428_)) return Blocks.f_50016_.m_49966_();
        int y = pos.m_123342_();
        return y == -64 ? Blocks.f_50752_.m_49966_() : y < 58 ? Blocks.f_50069_.m_49966_() : y < 62 ? Blocks.f_50493_.m_49966_()
                : y == 62 ? Blocks.f_50440_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public GameRules m_46469_() { return server.m_129900_(); }
    @Override public long m_46467_() { return server.gameTime(); }
    @Override public long m_46468_() { return server.dayTime(); }
    /** setDayTime(time) */
    public void m_8615_(long time) { server.setDayTime(time); }
    /** getSeed() */
    public long m_7328_() { return server.seed(); }
    /** getDataStorage() */
    public DimensionDataStorage m_8895_() { return dataStorage; }
    /** getChunkSource() */
    public ServerChunkCache m_7726_() { return chunks; }
    /** setChunkForced(x, z, forced): true when that changed the chunk's state (every chunk is loaded here, so it is only kept) */
    public boolean m_8602_(int x, int z, boolean forced) {
        long chunk = ChunkPos.m_45589_(x, z);
        return forced ? forcedChunks.add(chunk) : forcedChunks.remove(chunk);
    }
    /** The forced chunks, as ChunkPos longs (plain stand-in accessor). */
    public Set<Long> forcedChunks() { return Collections.unmodifiableSet(forcedChunks); }
    /** setDefaultSpawnPos(pos, angle) */
    public void m_8733_(BlockPos pos, float angle) { server.setSpawn(pos, angle); }
    /** getSharedSpawnPos() */
    public BlockPos m_220360_() { return server.spawn(); }
    /** getAllEntities() */
    public Iterable<Entity> m_8583_() { return entityList(); }
    /** getEntity(uuid) */
    public Entity m_8791_(UUID id) { return entityByUuid(id); }
    @SuppressWarnings("unchecked")
    @Override public List<ServerPlayer> m_6907_() { return (List<ServerPlayer>) super.m_6907_(); }
    /** removePlayerImmediately(player, reason) */
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) {
        player.m_142687_(reason);
        removeEntity(player);
    }
    /** mayInteract(player, pos) */
    public boolean m_7966_(net.minecraft.world.entity.player.Player player, BlockPos pos) { return m_6857_().m_61937_(pos); }
    /** sendParticles(particle, x, y, z, count, dx, dy, dz, speed): nothing is drawn here; the count is returned */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // The game returns how many players the particle packet was sent to, not the requested
        // count, so it gives 0 when no player is near.
        return count;
    }
    @Override public void m_186460_(BlockPos pos, Block block, int delay) {
        scheduled.add(new long[] {pos.m_121878_(), m_46467_() + Math.max(1, delay)});
        scheduledBlocks.put(pos.m_121878_(), block);
    }

    /**
     * tick(haveTime): due block ticks, ticking block entities, then every entity (players included) ticks
     * and removed ones are dropped.
     */
    public void m_8793_(java.util.function.BooleanSupplier haveTime) {
        long now = m_46467_();
        List<long[]> due = new ArrayList<>();
        for (Iterator<long[]> it = scheduled.iterator(); it.hasNext(); ) {
            long[] t = it.next();
            if (t[1] <= now) { due.add(t); it.remove(); }
        }
        for (long[] t : due) {
            BlockPos pos = BlockPos.m_122022_(t[0]);
            Block block = scheduledBlocks.remove(t[0]);
            BlockState state = m_8055_(pos);
            if (state.m_60713_(block)) state.m_222963_(this, pos, f_46441_);
        }
        // Block entities tick before entities here, unlike the game, where entities tick first and
        // block entities last. There are no fluid ticks or block events either.
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) tickBlockEntity(be);
        for (Entity e : entityList()) if (!e.m_213877_() && e.m_9236_() == this) e.m_8119_();
        dropRemoved();
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        if (be.m_58901_() || !(be.m_58900_().m_60734_() instanceof EntityBlock block)) return;
        BlockEntityTicker<T> ticker = block.m_142354_(this, be.m_58900_(), (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.m_58903_());
        if (ticker != null) ticker.m_155252_(this, be.m_58899_(), be.m_58900_(), be);
    }

    /** Writes this level's written blocks, block entities and non-player entities, then its SavedData. */
    public void save() throws IOException {
        List<BlockState> palette = new ArrayList<>();
        Map<BlockState, Integer> index = new java.util.HashMap<>();
        long[] positions = new long[writtenBlocks().size()];
        int[] states = new int[positions.length];
        int i = 0;
        for (Map.Entry<Long, BlockState> e : writtenBlocks().entrySet()) {
            positions[i] = e.getKey();
            states[i++] = index.computeIfAbsent(e.getValue(), s -> { palette.add(s); return palette.size() - 1; });
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("DataVersion", ChunkStorage.CURRENT_VERSION);
        ListTag paletteTag = new ListTag();
        for (BlockState s : palette) paletteTag.add(NbtUtils.m_129202_(s));
        tag.m_128365_("Palette", paletteTag);
        tag.m_128388_("Positions", positions);
        tag.m_128385_("States", states);
        ListTag bes = new ListTag();
        for (BlockEntity be : blockEntities()) if (!be.m_58901_()) bes.add(be.m_187482_());
        tag.m_128365_("BlockEntities", bes);
        ListTag entities = new ListTag();
        for (Entity e : entityList()) {
            if (e instanceof ServerPlayer || e.m_20202_() != null) continue;
            CompoundTag et = new CompoundTag();
            if (e.m_20223_(et)) entities.add(et);
        }
        tag.m_128365_("Entities", entities);
        storage.write(tag);
        dataStorage.m_78151_();
    }

    /** Reads what {@link #save} wrote (through ChunkStorage's upgrade); entities join as loaded from disk. */
    public void load() throws IOException {
        CompoundTag tag = storage.read();
        if (tag == null) return;
        tag = storage.m_188288_(m_46472_(), () -> dataStorage, tag, Optional.empty());
        var lookup = BuiltInRegistries.f_256975_.m_255303_();
        List<BlockState> palette = new ArrayList<>();
        for (Tag t : tag.m_128437_("Palette", 10)) palette.add(NbtUtils.m_247651_(lookup, (CompoundTag) t));
        long[] positions = tag.m_128467_("Positions");
        int[] states = tag.m_128465_("States");
        for (int i = 0; i < Math.min(positions.length, states.length); i++) blocks.put(positions[i], palette.get(states[i]));
        for (Tag t : tag.m_128437_("BlockEntities", 10)) {
            CompoundTag bt = (CompoundTag) t;
            BlockPos pos = new BlockPos(bt.m_128451_("x"), bt.m_128451_("y"), bt.m_128451_("z"));
            BlockEntity be = BlockEntity.m_155241_(pos, m_8055_(pos), bt);
            if (be != null) m_151523_(be);
        }
        for (Tag t : tag.m_128437_("Entities", 10)) {
            EntityType.m_20642_((CompoundTag) t, this).ifPresent(e -> addEntity(e, true));
        }
    }

    /** The folder this level saves in (plain stand-in accessor). */
    public Path folder() { return folder; }
    @Override public String toString() { return "ServerLevel[" + m_46472_().m_135782_() + "]"; }
}
