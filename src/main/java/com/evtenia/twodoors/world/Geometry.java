/*
 * Builds and rebuilds each party's room for a stage in the world, spreading block writes over
 * server ticks. ensure compares a room's recorded layout revision with the current one, reconciles
 * the old layout against the world and queues only the needed writes. tick then drains the queued
 * jobs in turns within a time budget. Layouts are saved per revision in the Store as
 * palette-encoded tags, so an older layout can be rebuilt later to see which blocks players
 * changed. The static maps are server-wide state that clear resets.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Building;
import com.evtenia.twodoors.Door;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

/**
 * All members are static, so every party and stage shares one job queue and one set of caches.
 */
public final class Geometry {
    /**
     * A queued build: the job doing the writes, whether it replaces an existing room, and
     * callbacks to run once it finishes.
     */
    private record Pending(Party party, Stage stage, Builder.Job job, boolean migration,
                           List<Runnable> callbacks) {}

    /**
     * Keyed by party and stage; insertion order is the turn order used by tick.
     */
    private static final Map<String, Pending> JOBS = new LinkedHashMap<>();
    /**
     * Plans for each current revision, built once relative to the cell origin and shifted per
     * party by currentPlan.
     */
    private static final Map<String, List<Builder.Placement>> CURRENT = new HashMap<>();
    /**
     * Decoded baseline plans per older revision, used only by exitAnchor.
     */
    private static final Map<String, List<Builder.Placement>> PREVIOUS = new HashMap<>();
    /**
     * Revisions already warned about, so the missing-baseline message prints once per revision.
     */
    private static final Set<String> MISSING_BASELINES = new HashSet<>();
    /**
     * Keys whose loaded materials have already been repaired, so the repair runs at most once per
     * room.
     */
    private static final Set<String> MATERIALS_REPAIRED = new HashSet<>();

    /**
     * Party id and stage id joined with a colon, for example "7:chair_maze".
     */
    private static String key(Party party, Stage stage) {
        return party.id + ":" + stage.id;
    }

    private Geometry() {}

    /**
     * True while a build for this room is queued or still running.
     */
    public static boolean building(Party party, Stage stage) {
        return JOBS.containsKey(key(party, stage));
    }

    /**
     * Returns true only when the room can be used now. It returns false when the level is missing,
     * when a build is already queued, or after it queues a new build.
     */
    public static boolean ensure(MinecraftServer server, Party party, Stage stage) {
        ServerLevel level = server.m_129880_(stage.dimension());
        if (level == null) return false;
        String key = key(party, stage);
        if (JOBS.containsKey(key)) return false;
        // Revision strings identify layouts. Equal strings mean the built room already matches the
        // current plan.
        String revision = Builder.revision(stage, party);
        boolean existing = party.built.contains(stage.id);
        // The repair runs on existing rooms even when no rebuild follows.
        if (existing && !MATERIALS_REPAIRED.contains(key)
                && Materials.repairLoaded(level, currentPlan(party, stage))) {
            MATERIALS_REPAIRED.add(key);
        }
        // Already built at the current revision, so no work is needed.
        if (existing && revision.equals(party.mapRevisions.get(stage.id))) return true;
        // Outdated rooms are not touched while anyone counts as inside; the old room is kept as it
        // is.
        if (existing && occupied(server, party, stage)) return true;

        List<Builder.Placement> next = currentPlan(party, stage);
        Store store = Store.get(server);
        // Rooms built before revisions were recorded fall back to the "map-r1:" revision of their
        // stage.
        String previous = party.mapRevisions.getOrDefault(stage.id, "map-r1:" + stage.id);
        // Only a "map-r1:" revision can be imported from a bundled resource. Other missing
        // baselines stay missing.
        if (existing && !store.templates.containsKey(previous)) {
            importLegacy(server, store, stage, previous);
        }
        // Without the old layout there is no way to tell player edits from built blocks, so the
        // existing room is kept unchanged.
        if (existing && !store.templates.containsKey(previous)) {
            if (MISSING_BASELINES.add(previous)) System.err.println(
                    "[2doors] Keeping existing room until its geometry baseline is available: " + previous);
            return true;
        }
        // The old layout is decoded at this party's cell, with any hidden exit door swapped for
        // its recorded cover block.
        List<Builder.Placement> before = existing
                ? recordedGeometry(level, party, stage, decode(store.templates.get(previous), party))
                : List.of();
        // A new room writes its whole plan. A rebuild writes only what reconcile returns.
        List<Builder.Placement> writes = existing ? reconcile(level, before, next) : next;
        // The first template saved for a revision stays; later builds of the same revision do not
        // replace it.
        store.templates.putIfAbsent(revision, encode(next, party));
        store.m_77762_();
        List<Runnable> callbacks = new ArrayList<>();
        // Runs after the job's final write. It records the room as built at this revision, then
        // refreshes stage-specific session state.
        Builder.Job job = new Builder.Job(level, writes, () -> {
            if (stage == Stage.BLOOD_VILLAGE) Estate.finish(level, party);
            if (existing) party.hiddenExits.remove(stage.id);
            party.built.add(stage.id);
            party.mapRevisions.put(stage.id, revision);
            Journey.get(server).m_77762_();
            // A captured doorman's maze is refreshed only after a rebuild, not after the first
            // build.
            if (existing && stage == Stage.CHAIR_MAZE && party.doormanCaptured)
                Sessions.refreshCapturedMaze(party);
            if (existing && stage == Stage.LIVING_TERRAIN) Sessions.prepareRoom(party, stage);
            if (existing && stage == Stage.BACKROOM_VILLAGE) {
                party.appearances.removeIf(id -> id.startsWith("backroom_village."));
                Sessions.prepareRoom(party, stage);
            }
            Doors.geometryChanged(party, stage);
            // The snapshot lets a callback add another callback without disturbing this loop.
            for (Runnable callback : List.copyOf(callbacks)) callback.run();
        });
        // The job is only queued here; tick does the writes.
        JOBS.put(key, new Pending(party, stage, job, existing, callbacks));
        return false;
    }

    /**
     * Returns baseline unchanged when no exit is hidden for this stage.
     */
    public static List<Builder.Placement> recordedGeometry(ServerLevel level, Party party,
                                                           Stage stage,
                                                           List<Builder.Placement> baseline) {
        CompoundTag hidden = party.hiddenExits.get(stage.id);
        if (hidden == null) return baseline;
        BlockPos at = BlockPos.m_122022_(hidden.m_128454_("Position"));
        BlockState cover = NbtUtils.m_247651_(
                level.m_246945_(Registries.f_256747_), hidden.m_128469_("Cover"));
        // A placement keeps its state unless it is a door at the hidden position or the block
        // above it. Such doors take the saved cover state, so the layout matches what was placed
        // over the exit.
        return baseline.stream().map(placement -> !placement.pos().equals(at)
                && !placement.pos().equals(at.m_7494_())
                || !(placement.state().m_60734_() instanceof DoorBlock) ? placement
                : new Builder.Placement(placement.pos(), cover)).toList();
    }

    /**
     * When a build is already running, the callback joins it. When ensure returns false without a
     * queued job, for example because the level is missing, the callback is not kept.
     */
    public static void whenReady(MinecraftServer server, Party party, Stage stage,
                                 Runnable callback) {
        if (ensure(server, party, stage)) {
            callback.run();
            return;
        }
        // The job queued by ensure, or the one already running.
        Pending pending = JOBS.get(key(party, stage));
        if (pending != null) pending.callbacks.add(callback);
    }

    /**
     * Called every server tick. It advances as many jobs as fit in the shared time budget.
     */
    public static void tick(MinecraftServer server) {
        // The per-job step budget splits 4000 among jobs with a floor of 400. One job gets 4000,
        // five get 800 each, and twenty get 400 each, not 200.
        int budget = Math.max(400, 4000 / Math.max(1, JOBS.size()));
        // Eight milliseconds from now, shared by every job this tick.
        long deadline = System.nanoTime() + 8_000_000L;
        // Iterates a copy because entries are removed and re-added during the loop.
        for (Map.Entry<String, Pending> entry : new ArrayList<>(JOBS.entrySet())) {
            Pending pending = entry.getValue();
            if (!Journey.get(server).parties.containsKey(pending.party.id)) {
                JOBS.remove(entry.getKey());
                continue;
            }
            // Rebuilds wait while the room is occupied. New rooms keep building.
            if (pending.migration && occupied(server, pending.party, pending.stage)) continue;
            // Unfinished jobs move to the back of the queue so the others get a turn.
            if (pending.job.step(budget, deadline)) JOBS.remove(entry.getKey(), pending);
            else if (JOBS.remove(entry.getKey(), pending)) JOBS.put(entry.getKey(), pending);
            // Jobs not reached this tick keep their place and run first next tick.
            if (System.nanoTime() >= deadline) break;
        }
    }

    /**
     * Drops queued jobs without running their callbacks, and forgets every cached plan and
     * warning.
     */
    public static void clear() {
        JOBS.clear();
        CURRENT.clear();
        PREVIOUS.clear();
        MISSING_BASELINES.clear();
        MATERIALS_REPAIRED.clear();
    }

    /**
     * Finds where a room's exit door is. Special stages use fixed rules, and a hidden exit uses
     * its saved position.
     */
    public static BlockPos exitAnchor(MinecraftServer server, Party party, Stage stage) {
        if (stage == Stage.INFINITE_HALL) return Hallway.exit(party);
        if (stage == Stage.GREEN_BABY)
            return new BlockPos(party.cellX() + 2, 65, party.cellZ() + 6);
        if (party.hiddenExits.containsKey(stage.id))
            return BlockPos.m_122022_(party.hiddenExits.get(stage.id).m_128454_("Position"));
        BlockPos current = new BlockPos(party.cellX() + Builder.exitX(stage),
                64 + Builder.exitY(stage), party.cellZ() + Builder.exitZ(stage));
        // A room not yet built, or already at the current revision, has its exit at the computed
        // position.
        if (!party.built.contains(stage.id) || Builder.revision(stage, party)
                .equals(party.mapRevisions.get(stage.id))) return current;
        String revision = party.mapRevisions.getOrDefault(stage.id, "map-r1:" + stage.id);
        Store store = Store.get(server);
        if (!store.templates.containsKey(revision)) importLegacy(server, store, stage, revision);
        CompoundTag baseline = store.templates.get(revision);
        if (baseline == null) return current;
        // The cache is per revision and independent of any party. Positions are shifted by this
        // party's cell below.
        List<Builder.Placement> plan = PREVIOUS.computeIfAbsent(revision,
                key -> decode(baseline, new Party(new UUID(0, 0), 0)));
        ServerLevel level = server.m_129880_(stage.dimension());
        if (level == null) return current;
        // Candidates are lower door halves that the old layout marked as exits and that are still
        // exit doors in the world. The one nearest the computed exit wins; with no candidate the
        // computed position is returned.
        return plan.stream().filter(placement -> placement.state().m_60734_() instanceof DoorBlock
                        && placement.state().m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER
                        && recordedExit(stage, revision, placement.state().m_60734_()))
                .map(placement -> placement.pos().m_7918_(party.cellX(), 0, party.cellZ()))
                .filter(pos -> recordedExit(stage, revision,
                        level.m_8055_(pos).m_60734_()))
                .min(Comparator.comparingDouble(pos -> pos.m_123331_(current))).orElse(current);
    }

    /**
     * Exit doors always count. On the End Island, teal doors also count, except in "map-r1:"
     * layouts.
     */
    private static boolean recordedExit(Stage stage, String revision, Block block) {
        Door kind = Doors.semantic(block);
        return kind == com.evtenia.twodoors.Doors.EXIT_DOOR.get()
                || stage == Stage.END_ISLAND && !revision.startsWith("map-r1:")
                && kind == com.evtenia.twodoors.Doors.TEAL_DOOR.get();
    }

    /**
     * The cached plan depends only on the revision. The copied progress fields must not change the
     * plan without also changing the revision.
     */
    private static List<Builder.Placement> currentPlan(Party party, Stage stage) {
        String revision = Builder.revision(stage, party);
        List<Builder.Placement> zero = CURRENT.computeIfAbsent(revision, r -> {
            Party template = new Party(new UUID(0, 0), 0);
            template.doormanPlayer = party.doormanPlayer;
            template.completed = party.completed;
            template.stage = party.stage;
            template.sideTrip = party.sideTrip;
            template.lastScene = party.lastScene;
            template.cleared.addAll(party.cleared);
            return Builder.plan(stage, template);
        });
        // Each call shifts the shared plan to this party's cell and maps states through
        // Doors.vanillaState.
        return zero.stream().map(placement -> new Builder.Placement(
                placement.pos().m_7918_(party.cellX(), 0, party.cellZ()),
                Doors.vanillaState(placement.state()),
                placement.data() == null ? null : placement.data().m_6426_())).toList();
    }

    /**
     * Inclusive bounds test on X and Z only. Height is ignored, so anywhere above or below the
     * footprint counts as inside.
     */
    private static boolean inside(Party party, Stage stage, double x, double z) {
        AABB bounds = Builder.bounds(stage, party);
        return x >= party.cellX() + bounds.f_82288_ && x <= party.cellX() + bounds.f_82291_
                && z >= party.cellZ() + bounds.f_82290_ && z <= party.cellZ() + bounds.f_82293_;
    }

    /**
     * Null points are outside. A point in another dimension is outside even when its X and Z fall
     * within bounds.
     */
    private static boolean inRoom(CompoundTag point, Party party, Stage stage) {
        return point != null && point.m_128461_("Dimension").equals(
                stage.dimension().m_135782_().toString())
                && inside(party, stage, point.m_128459_("X"), point.m_128459_("Z"));
    }

    /**
     * Online players in the room, pending previews or rewinds inside it, and offline members at an
     * unknown position all count as occupied.
     */
    public static boolean occupied(MinecraftServer server, Party party, Stage stage) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_9236_().m_46472_().equals(stage.dimension())
                    && inside(party, stage, player.m_20185_(), player.m_20189_())) return true;
        }
        Journey data = Journey.get(server);
        // Each member is checked for previews and rewinds even when online.
        for (UUID member : party.members) {
            if (inRoom(data.previews.get(member), party, stage)
                    || inRoom(data.rewinds.get(member), party, stage)) return true;
            // Offline members with an unknown position are treated as still inside.
            if (server.m_6846_().m_11259_(member) == null) {
                CompoundTag position = data.memberPositions.get(member);
                if (position == null || inRoom(position, party, stage)) return true;
            }
        }
        return false;
    }

    /**
     * Works out which writes turn the old layout into the new one while keeping blocks that
     * players changed. A block is overwritten only if it is air or still matches what the old
     * layout put there.
     */
    public static List<Builder.Placement> reconcile(ServerLevel level,
                                                    List<Builder.Placement> before,
                                                    List<Builder.Placement> next) {
        Map<BlockPos, BlockState> old = new HashMap<>();
        Map<BlockPos, BlockState> wanted = new LinkedHashMap<>();
        Map<BlockPos, CompoundTag> oldData = new HashMap<>();
        Map<BlockPos, CompoundTag> newData = new HashMap<>();
        before.forEach(placement -> { old.put(placement.pos(),
                Doors.vanillaState(placement.state())); oldData.put(placement.pos(), placement.data()); });
        next.forEach(placement -> { wanted.put(placement.pos(),
                Doors.vanillaState(placement.state())); newData.put(placement.pos(), placement.data()); });
        List<Builder.Placement> result = new ArrayList<>();
        // Blocks from the old layout that are gone from the new one are cleared, unless players changed them.
        old.forEach((pos, expected) -> {
            // A block entity other than a matching decoration is left alone.
            if (wanted.containsKey(pos)
                    || level.m_7702_(pos) != null && !authoredDecoration(level, pos, oldData.get(pos))) return;
            // Air needs no clearing. A block that differs from what was built was placed by a
            // player and is kept.
            BlockState actual = level.m_8055_(pos);
            if (!actual.m_60795_() && authored(actual, expected))
                result.add(new Builder.Placement(pos, Blocks.f_50016_.m_49966_()));
        });
        // Iterates in the new plan's order, so writes come out in the order Builder produced them.
        wanted.forEach((pos, state) -> {
            BlockState actual = level.m_8055_(pos);
            CompoundTag data = newData.get(pos);
            boolean decoration = authoredDecoration(level, pos, oldData.get(pos));
            // A correct block may still need its decoration data rewritten when the model or cell
            // stored in the world differs.
            if (actual.equals(state)) {
                if (data != null && decoration
                        && level.m_7702_(pos) instanceof Building block
                        && !sameCell(block, data))
                    result.add(new Builder.Placement(pos, state, data.m_6426_()));
                return;
            }
            // Foreign block entities are never replaced.
            if (level.m_7702_(pos) != null && !decoration) return;
            BlockState expected = old.get(pos);
            // Positions new to this layout are written only where the world is air, so anything
            // players built there survives.
            if (actual.m_60795_() || expected != null && authored(actual, expected))
                result.add(new Builder.Placement(pos, state, data == null ? null : data.m_6426_()));
        });
        return result;
    }

    /**
     * Two decoration tags match when their Model string and Cell number agree.
     */
    private static boolean sameCell(Building block, CompoundTag data) {
        return block.modelName().equals(data.m_128461_("Model"))
                && block.cellIndex() == data.m_128451_("Cell");
    }

    /**
     * A decoration the mod placed: a Building block entity with no cell, or whose cell matches the
     * old layout's data.
     */
    private static boolean authoredDecoration(ServerLevel level, BlockPos pos,
                                              CompoundTag expected) {
        return level.m_7702_(pos) instanceof Building block && (block.cell() == null
                || expected != null && sameCell(block, expected));
    }

    /**
     * True when actual is what the old layout placed there. Both states are canonicalised first.
     */
    private static boolean authored(BlockState actual, BlockState expected) {
        actual = Materials.canonical(Doors.vanillaState(actual));
        expected = Materials.canonical(expected);
        if (actual.equals(expected)) return true;
        if (actual.m_60734_() != expected.m_60734_()) return false;
        // Two properties are copied from expected before the final compare, so differences in just
        // those two still count as unchanged.
        if (actual.m_61138_(BlockStateProperties.f_61446_)) actual = actual.m_61124_(
                BlockStateProperties.f_61446_, expected.m_61143_(BlockStateProperties.f_61446_));
        if (actual.m_61138_(BlockStateProperties.f_61448_)) actual = actual.m_61124_(
                BlockStateProperties.f_61448_, expected.m_61143_(BlockStateProperties.f_61448_));
        return actual.equals(expected);
    }

    /**
     * Stores positions relative to the party's cell, so a template can be decoded at any cell.
     */
    private static CompoundTag encode(List<Builder.Placement> plan, Party party) {
        Map<BlockState, Integer> indices = new LinkedHashMap<>();
        ListTag palette = new ListTag();
        long[] positions = new long[plan.size()];
        int[] states = new int[plan.size()];
        CompoundTag blockData = new CompoundTag();
        for (int i = 0; i < plan.size(); i++) {
            Builder.Placement placement = plan.get(i);
            // For example, a block at cell offset 3, 65, -2 is stored as that relative position,
            // packed into one long.
            positions[i] = placement.pos()
                    .m_7918_(-party.cellX(), 0, -party.cellZ()).m_121878_();
            if (placement.data() != null)
                blockData.m_128365_(Integer.toString(i), placement.data().m_6426_());
            // Palette indices follow first use. Stone, stone, glass gives the palette [stone,
            // glass] and States [0, 0, 1].
            Integer index = indices.get(placement.state());
            if (index == null) {
                index = indices.size();
                indices.put(placement.state(), index);
                palette.add(NbtUtils.m_129202_(placement.state()));
            }
            states[i] = index;
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Palette", palette);
        tag.m_128388_("Positions", positions);
        tag.m_128385_("States", states);
        tag.m_128365_("BlockData", blockData);
        return tag;
    }

    /**
     * Reverses encode and shifts positions to the given party's cell. A null tag gives an empty
     * plan.
     */
    private static List<Builder.Placement> decode(CompoundTag tag, Party party) {
        if (tag == null) return List.of();
        List<BlockState> palette = new ArrayList<>();
        // 10 is the compound tag type.
        for (Tag entry : tag.m_128437_("Palette", 10)) {
            palette.add(NbtUtils.m_247651_(net.minecraft.core.registries.BuiltInRegistries
                    .f_256975_.m_255303_(), (CompoundTag) entry));
        }
        long[] positions = tag.m_128467_("Positions");
        int[] states = tag.m_128465_("States");
        List<Builder.Placement> result = new ArrayList<>();
        CompoundTag blockData = tag.m_128469_("BlockData");
        for (int i = 0; i < Math.min(positions.length, states.length); i++) {
            // Entries whose state index is outside the palette are skipped. Arrays of uneven
            // length are read only up to the shorter one.
            if (states[i] < 0 || states[i] >= palette.size()) continue;
            result.add(new Builder.Placement(BlockPos.m_122022_(positions[i])
                    .m_7918_(party.cellX(), 0, party.cellZ()), palette.get(states[i]),
                    blockData.m_128425_(Integer.toString(i), 10)
                            ? blockData.m_128469_(Integer.toString(i)).m_6426_() : null));
        }
        return result;
    }

    /**
     * Saves the bundled JSON layout as a template for the stage's "map-r1:" revision. Its
     * coordinates are treated as relative to the cell.
     */
    private static void importLegacy(MinecraftServer server, Store store, Stage stage,
                                     String revision) {
        // Other revisions have no bundled source.
        if (!revision.equals("map-r1:" + stage.id)) return;
        Optional<net.minecraft.server.packs.resources.Resource> resource = server
                .m_177941_().m_213713_(com.evtenia.twodoors.Doors
                        .id("maps/legacy_r1/" + stage.id + ".json"));
        if (resource.isEmpty()) return;
        try (java.io.BufferedReader reader = resource.get().m_215508_()) {
            List<Builder.Placement> plan = new ArrayList<>();
            com.google.gson.JsonObject root = com.google.gson.JsonParser
                    .parseReader(reader).getAsJsonObject();
            for (com.google.gson.JsonElement element : root.getAsJsonArray("placements")) {
                com.google.gson.JsonObject entry = element.getAsJsonObject();
                BlockState state = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(
                        entry.get("name").getAsString())).m_49966_();
                if (entry.has("properties")) for (Map.Entry<String,
                        com.google.gson.JsonElement> property
                        : entry.getAsJsonObject("properties").entrySet()) {
                    state = property(state, property.getKey(),
                            property.getValue().getAsString());
                }
                plan.add(new Builder.Placement(new BlockPos(entry.get("x").getAsInt(),
                        entry.get("y").getAsInt(), entry.get("z").getAsInt()),
                        Doors.vanillaState(state)));
            }
            // Saved only after every entry parses. Any exception leaves the store unchanged and
            // logs just the exception's class name.
            store.templates.put(revision, encode(plan, new Party(new UUID(0, 0), 0)));
            store.m_77762_();
        } catch (Exception failure) {
            System.err.println("[2doors] Legacy geometry unavailable for " + stage.id
                    + ": " + failure.getClass().getSimpleName());
        }
    }

    /**
     * Property names the block does not have are ignored, and the state is returned as it was.
     */
    private static BlockState property(BlockState state, String name, String value) {
        net.minecraft.world.level.block.state.properties.Property<?> property =
                state.m_60734_().m_49965_().m_61081_(name);
        return property == null ? state : property(state, property, value);
    }

    /**
     * A value the property cannot parse also leaves the state unchanged.
     */
    private static <T extends Comparable<T>> BlockState property(BlockState state,
                                                                 net.minecraft.world.level.block
                                                                         .state.properties
                                                                         .Property<T> property,
                                                                 String value) {
        return property.m_6215_(value)
                .map(v -> state.m_61124_(property, v)).orElse(state);
    }

    /**
     * Persistent store of layout templates, keyed by revision string, under the
     * "twodoors_map_journal" saved-data name.
     */
    public static final class Store extends SavedData {
        private final Map<String, CompoundTag> templates = new HashMap<>();

        /**
         * Loads the existing store or creates an empty one.
         */
        public static Store get(MinecraftServer server) {
            return server.m_129783_().m_8895_().m_164861_(Store::load, Store::new,
                    "twodoors_map_journal");
        }

        /**
         * Each top-level key of the saved tag is one revision's template.
         */
        private static Store load(CompoundTag tag) {
            Store store = new Store();
            for (String key : tag.m_128431_())
                store.templates.put(key, tag.m_128469_(key));
            return store;
        }

        /**
         * Writes each template back under its revision key, matching what load reads.
         */
        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            templates.forEach(tag::m_128365_);
            return tag;
        }
    }
}
