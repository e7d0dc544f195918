// Plain stand-in for Minecraft 1.20.1's MinecraftServer: only the members this mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ClassPathResources;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The server of one world folder. The launcher calls {@link #start()} (loads the world, or makes a new one),
 * then {@link #tickServer()} one step at a time, {@link #saveAll()} and {@link #stop()}. Levels: the overworld
 * plus one per {@code data/<ns>/dimension/<name>.json} on the class path, keyed {@code <ns>:<name>}.
 */
public class MinecraftServer {
    private final Path world;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList players;
    private final GameRules rules = new GameRules();
    private final ResourceManager resources = new ClassPathResources("data");
    private Commands commands;
    private long seed, gameTime, dayTime;
    private BlockPos spawn = new BlockPos(0, 63, 0);
    private float spawnAngle;
    private int tickCount;
    private boolean running;

    public MinecraftServer(Path world) {
        this.world = world;
        this.players = new PlayerList(this, world);
    }

    /** Loads the world in the folder, or makes a new one (seed from WorldOptions.m_247394_, spawn through LevelEvent.CreateSpawnPosition); then commands are registered and ServerStartedEvent fired. */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        CompoundTag saved = readLevelDat();
        if (saved != null) {
            seed = saved.m_128454_("Seed");
            gameTime = saved.m_128454_("Time");
            dayTime = saved.m_128454_("DayTime");
            spawn = new BlockPos(saved.m_128451_("SpawnX"), saved.m_128451_("SpawnY"), saved.m_128451_("SpawnZ"));
            spawnAngle = saved.m_128457_("SpawnAngle");
            rules.load(saved.m_128469_("GameRules"));
        } else {
            seed = WorldOptions.m_247394_().m_247362_();
        }
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, world));
        for (ResourceLocation file : resources.m_214159_("dimension", id -> id.m_135815_().endsWith(".json")).keySet()) {
            String path = file.m_135815_();
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(file.m_135827_(), path.substring("dimension/".length(), path.length() - ".json".length())));
            if (!levels.containsKey(key))
                levels.put(key, new ServerLevel(this, key, world.resolve("dimensions").resolve(key.m_135782_().m_135827_()).resolve(key.m_135782_().m_135815_())));
        }
        try {
            for (ServerLevel level : levels.values()) level.load();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load the world in " + world, e);
        }
        if (saved == null) {
            ServerLevel overworld = m_129783_();
            // Unlike the game, which searches near the origin for a suitable surface to spawn on,
            // the default spawn here is the top of the column at x 0, z 0 with angle 0. A
            // cancelled CreateSpawnPosition leaves the spawn to its listener.
            if (!MinecraftForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(overworld)))
                setSpawn(new BlockPos(0, overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0), 0.0F);
        }
        commands = new Commands();
        running = true;
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** One server tick: ServerTickEvent START, game time +1, every level ticks, ServerTickEvent END. */
    public void tickServer() {
        // Nothing is saved automatically, unlike the game's periodic autosave. The world is
        // written only by saveAll and stop.
        tickCount++;
        // The haveTime supplier always answers true here, whereas the game reports whether the
        // current tick still has time left in its budget.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        gameTime++;
        if (rules.m_46207_(GameRules.RULE_DAYLIGHT)) dayTime++;
        for (ServerLevel level : new ArrayList<>(levels.values())) level.m_8793_(() -> true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
    }

    /** Saves the world: level.dat, every level's blocks, block entities, entities and SavedData, and the players. */
    public void saveAll() {
        try {
            Files.createDirectories(world);
            // Only these keys are written under Data, far fewer than the game's level.dat, which
            // also holds world generation settings among much else.
            CompoundTag data = new CompoundTag();
            data.m_128356_("Seed", seed);
            data.m_128356_("Time", gameTime);
            data.m_128356_("DayTime", dayTime);
            data.m_128405_("SpawnX", spawn.m_123341_());
            data.m_128405_("SpawnY", spawn.m_123342_());
            data.m_128405_("SpawnZ", spawn.m_123343_());
            data.m_128350_("SpawnAngle", spawnAngle);
            data.m_128365_("GameRules", rules.m_46163_());
            data.m_128405_("DataVersion", 3465);
            CompoundTag root = new CompoundTag();
            root.m_128365_("Data", data);
            NbtIo.m_128944_(root, world.resolve("level.dat"));
            for (ServerLevel level : levels.values()) level.save();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save the world in " + world, e);
        }
        players.m_11302_();
    }

    /** Stops: ServerStoppingEvent, every player logs out, the world is saved, ServerStoppedEvent. */
    public void stop() {
        if (!running) return;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        players.m_11313_();
        saveAll();
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    private CompoundTag readLevelDat() {
        Path file = world.resolve("level.dat");
        try {
            return Files.exists(file) ? NbtIo.m_128937_(file).m_128469_("Data") : null;
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }

    /** overworld() */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    /** getLevel(key): null when there is no such level */
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    /** getAllLevels() */
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    /** levelKeys() */
    public java.util.Set<ResourceKey<Level>> m_129784_() { return levels.keySet(); }
    /** getPlayerList() */
    public PlayerList m_6846_() { return players; }
    /** getTickCount() */
    public int m_129921_() { return tickCount; }
    /** getResourceManager() */
    public ResourceManager m_177941_() { return resources; }
    /** getCommands() */
    public Commands m_129892_() { return commands; }
    /** getGameRules() */
    public GameRules m_129900_() { return rules; }
    /** isRunning() */
    public boolean m_130010_() { return running; }
    /** createCommandSourceStack(): the console, with operator rights */
    public CommandSourceStack m_129893_() {
        ServerLevel overworld = m_129783_();
        return new CommandSourceStack(this, overworld, overworld == null ? Vec3.f_82478_ : Vec3.m_82528_(spawn), null, "Server", 4);
    }
    /** The world folder (plain stand-in accessor). */
    public Path worldFolder() { return world; }

    // plain stand-in accessors the levels share
    public long seed() { return seed; }
    public long gameTime() { return gameTime; }
    public long dayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    public BlockPos spawn() { return spawn; }
    public float spawnAngle() { return spawnAngle; }
    public void setSpawn(BlockPos pos, float angle) { spawn = pos.m_7949_(); spawnAngle = angle; }
}
