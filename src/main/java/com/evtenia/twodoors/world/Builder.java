/*
 * Builds the block layout of every stage as an ordered list of placements around a party's cell,
 * then writes those lists into a server level a bit at a time. plan() sends each stage either to a
 * dedicated planner or to a private Builder. The Builder's drawing helpers write into one
 * insertion-ordered map keyed by world position, so a later write at a position replaces an
 * earlier one. The result then goes through door framing, Perimeter.enclose, appended extras and
 * Rooms.decorate. bounds() and revision() give each stage's box and layout key. Job walks a
 * finished list with a cursor across calls and runs its callback once at the end.
 */
package com.evtenia.twodoors.world;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;

/** Plans the block layout of each stage relative to a party's cell. */
public final class Builder {
    /**
     * World y of local y 0: put adds it to every local y, and bounds() starts its Y range here, so
     * local y 1 is the first layer above a planned floor.
     */
    public static final int FLOOR = 64;
    /**
     * One planned block. data is an optional tag for a block entity and is null for plain blocks;
     * Job only uses it when a block entity exists at the position after placing.
     */
    public record Placement(BlockPos pos, BlockState state, CompoundTag data) {
        /**
         * Shorthand for the common case with no tag; every placement that plan() builds from the
         * Builder map uses it, so those never carry data.
         */
        public Placement(BlockPos pos, BlockState state) { this(pos, state, null); }
    }
    /**
     * Filled lazily by bounds(Stage) and never cleared, so each stage's box comes from the first
     * plan computed for it.
     */
    private static final Map<Stage, AABB> BOUNDS = new EnumMap<>(Stage.class);

    /** Bounds of a stage's planned blocks, computed once per stage. */
    public static AABB bounds(Stage s) {
        // computeIfAbsent runs the planner only on the first request per stage; later calls return
        // the stored box.
        return BOUNDS.computeIfAbsent(s, stage -> {
            if (stage == Stage.DESERT) {
                // The desert box is fixed rather than derived from a plan, and spans y 0 to 256
                // instead of the planned layers.
                return new AABB(-95, 0, -42, 43, 256, 126);
            }
            // Plans for a fixed party constructed here, so the box is in that party's coordinates
            // rather than any caller's.
            List<Placement> plan = plan(stage, new Party(new UUID(0L, 0L), 0));
            // The box starts as the single point (0, FLOOR, 0), so it always contains that point:
            // if every counted block lies at x 5 or more, minX still stays 0.
            double minX = 0, minY = FLOOR, minZ = 0, maxX = 0, maxY = FLOOR, maxZ = 0;
            for (Placement b : plan) {
                // Outside the arrival and hub only one marker block type spans the bounds.
                if (s != Stage.ARRIVAL && s != Stage.HUB
                        && !b.state().m_60713_(net.minecraft.world.level.block.Blocks.f_50375_)) continue;
                // For stages other than the arrival and the hub, only positions holding the marker
                // block get past the filter above and widen the box.
                BlockPos p = b.pos();
                minX = Math.min(minX, p.m_123341_()); minY = Math.min(minY, p.m_123342_()); minZ = Math.min(minZ, p.m_123343_());
                // The +1 makes the box cover the whole block: a block at x 10 pushes maxX to 11,
                // while its min side stays at 10.
                maxX = Math.max(maxX, p.m_123341_() + 1); maxY = Math.max(maxY, p.m_123342_() + 1); maxZ = Math.max(maxZ, p.m_123343_() + 1);
            }
            // If no placement passes the filter, this is the flat box at the starting point.
            return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        });
    }

    /** Revision key of a stage's layout; a changed key marks a changed layout. */
    private static String geometryRevision(Stage stage) {
        // The ternary chain is checked top to bottom and the first match wins. Stages tested
        // before Rooms.has(stage), such as CHAIR_MAZE, keep their own key even if Rooms also
        // covers them. The + stage.id binds only to the parenthesised group, so THREE_DOORS,
        // INFINITE_HALL and HUB get bare keys, while for example CARNIVAL gets
        // "map-r51-supplied-fair:" followed by its id.
        return stage == Stage.THREE_DOORS ? "map-r110-lava-slides:three_doors"
                : stage == Stage.INFINITE_HALL ? "map-r66-native-hall:infinite_hall"
                : stage == Stage.HUB ? "map-r36-original-compact:hub"
                : (stage == Stage.LIVING_TERRAIN ? "map-r55c-supplied-living-terrain:" : stage == Stage.GIANTS
                ? "map-r97-continuous-arena-sectors:" : stage == Stage.PINK_CAVE ? "map-r38-native-pink-cave:" : stage == Stage.SUNSET_FIELD ? "map-r35-open-golden-field:" : stage == Stage.FINAL_VOID
                ? "map-r94-received-final-chamber:" : stage == Stage.BLOOD_VILLAGE ? "map-r107-original-house-neighbourhood:" : stage == Stage.CARNIVAL ? "map-r51-supplied-fair:" : stage == Stage.PORTRAIT_HOUSE ? "map-r64-salon-lawn-exit:" : stage == Stage.BLACK_HOUSE ? "map-r107-sealed-quartz-house:" : stage == Stage.DESERT ? "map-r31-original-desert:" : stage == Stage.BACKROOM_VILLAGE ? "map-r76-supplied-village:"
                : stage == Stage.CHAIR_MAZE ? "map-r78-capture-entry:" : stage == Stage.WHITE_MAZE ? "map-r93-complete-grass-halls:" : (stage == Stage.CLOWN_CORRIDOR || stage == Stage.FLESH_TUNNEL) ? "map-r26-sealed-edges:" : stage == Stage.LIVING_FOREST
                ? "map-r94-stable-forest-cliffs:" : stage == Stage.SKY_CITY ? "map-r95-tower-switch:" : Rooms.has(stage) ? "map-r25-preserved-entries:" : stage == Stage.EASTERN_TOWN ? "map-r99-town-open-court:" : stage == Stage.SCAN_WORLD ? "map-r94-connected-scan-floors:" : "map-r19-vanilla:") + stage.id;
    }

    /**
     * Adds scenery suffixes to the geometry key, so changing the scenery alone also changes the
     * revision.
     */
    public static String revision(Stage s) {
        String revision = geometryRevision(s);
        // SCAN_WORLD returns its own suffix here and never reaches the landscape check below.
        if (s == Stage.SCAN_WORLD) return revision + ":native-exit-r81:courtyard-pavilion-reveals-5";
        // The ?: operator has lower precedence than ||, so the scenery suffix applies when either
        // Perimeter.landscape(s) holds or the stage is the arrival.
        return Perimeter.landscape(s) || s == Stage.ARRIVAL ? revision + ":scenery-r80" : revision;
    }
    /**
     * Only the hub's key depends on the party. An outdoor request is checked before the doorman
     * flag, and otherwise the party-free key is used.
     */
    public static String revision(Stage s, Party party) {
        return s == Stage.HUB ? (Outdoors.requested(party) ? "map-r25-preserved-entries:outdoor_hub:scenery-r80"
                : party.doormanPlayer ? "map-r29-four-doors:hub" : revision(s)) : revision(s);
    }

    /**
     * Party-dependent boxes for the hall and the hub. These are not cached; every other case falls
     * through to the per-stage cached box.
     */
    public static AABB bounds(Stage s, Party party) {
        // INFINITE_HALL uses a fixed box unless Hallway.original(party) holds. The hub checks the
        // outdoor state before the wide-indoor state, so an active outdoor hub wins when both
        // apply.
        return s == Stage.INFINITE_HALL && !Hallway.original(party) ? new AABB(-8, 0, -5, 11, 256, 158)
                : s == Stage.HUB && Outdoors.active(party) ? Outdoors.BOUNDS
                : s == Stage.HUB && Outdoors.wideIndoor(party) ? new AABB(-10, 64, -2, 11, 69, 11)
                : bounds(s);
    }

    /**
     * A resumable placement pass over one list. The owner calls step repeatedly, for example once
     * per tick, until it returns true.
     */
    public static final class Job {
        public final ServerLevel level;
        /**
         * Kept as passed and read by index, so the list's order is the placement order. When a
         * position appears twice, the later entry is placed last and stays in the world.
         */
        private final List<Placement> blocks;
        /**
         * Run once, on the call where cursor first reaches the end of the list.
         */
        private final Runnable done;
        /**
         * Index of the next placement to write; it only increases, so a step resumes exactly where
         * the previous one stopped.
         */
        private int cursor;
        /**
         * Guards done so it cannot run twice, and makes any later step call return true at once.
         */
        private boolean completed;
        public Job(ServerLevel level, List<Placement> blocks, Runnable done) {
            this.level = level; this.blocks = blocks; this.done = done;
        }
        /**
         * With no deadline, only the budget and the end of the list stop the loop.
         */
        public boolean step(int budget) {
            return step(budget, Long.MAX_VALUE);
        }
        /** Places a bounded chunk of the level plan, so no room can freeze a tick. */
        public boolean step(int budget, long deadlineNanos) {
            // Checked first so that calls after completion neither place blocks nor run done
            // again.
            if (completed) return true;
            int n = 0;
            // The clock is read only when n is a multiple of 32, including 0, which keeps
            // System.nanoTime calls rare. If the deadline has already passed on entry, nothing is
            // placed. If it passes at n 5, placing continues up to n 32 and then stops, so up to
            // 31 placements can follow the deadline.
            while (n < budget && cursor < blocks.size()
                    && ((n & 31) != 0 || System.nanoTime() < deadlineNanos)) {
                Placement p = blocks.get(cursor);
                // Writes the placement's state at its position with the fixed flag value 18 on
                // every placement.
                level.m_7731_(p.pos, p.state, 18);
                // A tag is applied only if the block just placed created a block entity; tagged
                // placements whose block has none are skipped without error.
                if (p.data != null && level.m_7702_(p.pos) != null) {
                    BlockEntity be = level.m_7702_(p.pos);
                    // Loads the placement's tag into that entity; the two calls after this act on
                    // the same entity and position.
                    be.m_142466_(p.data.m_6426_());
                    be.m_6596_();
                    level.m_7260_(p.pos, p.state, p.state, 2);
                }
                n++; cursor++;
            }
            // Completion happens inside step as soon as the cursor reaches the end. An empty list
            // therefore completes and runs done on the very first call.
            if (cursor == blocks.size()) {
                completed = true; done.run(); return true;
            }
            return false;
        }
        /**
         * The multiply uses a long so that 100 * cursor cannot overflow int on very large lists;
         * 250 of 1000 placed reports 25. An empty list reports 100.
         */
        public int percent() { return blocks.isEmpty() ? 100 : (int) (100L * cursor / blocks.size()); }
    }

    /**
     * Keyed by world position, so each position holds one state. Writing a position again replaces
     * its state but keeps its first insertion slot, so a later air() inside an earlier fill leaves
     * that slot in place with the new state.
     */
    private final Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
    /**
     * Cell offsets taken from the party; put adds them to every local x and z.
     */
    private final int ox, oz;
    /**
     * Only plan() creates a Builder, and each call gets a fresh one, so the plan map never carries
     * over between stages.
     */
    private Builder(Party p) { ox = p.cellX(); oz = p.cellZ(); }

    /**
     * Picks a planner by stage, then frames doors, encloses, appends extras and decorates. The
     * early returns for the hub skip all of these later steps.
     */
    public static List<Placement> plan(Stage s, Party party) {
        // The outdoor hub is enclosed with the true flag and returned directly, without
        // frameDoors, entrance backing or decoration.
        if (s == Stage.HUB && Outdoors.requested(party)) {
            return Perimeter.enclose(s, Rooms.outdoorLobby(party), true, Rooms.scenery(s, party, true));
        }
        // The compact lobby is returned exactly as Rooms builds it.
        if (s == Stage.HUB && Lobby.requested(party)) return Rooms.compactLobby(party);
        List<Placement> cells;
        // These dedicated planners are tried before Rooms.has, so INFINITE_HALL and EASTERN_TOWN
        // always use their own planners.
        if (s == Stage.INFINITE_HALL) cells = Hallway.plan(party);
        else if (s == Stage.EASTERN_TOWN) cells = Town.plan(party);
        else if (Rooms.has(s)) cells = Rooms.plan(s, party);
        else {
            // A party with doormanPlayer gets the four-door hub; every other Builder stage goes
            // through build and its exit tail.
            Builder b = new Builder(party);
            if (s == Stage.HUB && party.doormanPlayer) b.fourDoorLobby();
            else b.build(s);
            // These extras are written after build, so they replace any state the stage already
            // planned at the same positions. Only position and state are kept, so any tag they
            // carry is dropped.
            if (s == Stage.SCAN_WORLD) for (Placement p : Rooms.scannerExit(party)) b.plan.put(p.pos(), p.state());
            if (s == Stage.FINAL_VOID) for (Placement p : Rooms.finalChamber(party)) b.plan.put(p.pos(), p.state());
            // Turns the map into placements in insertion order; all of them carry no tag.
            cells = b.plan.entrySet().stream().map(e -> new Placement(e.getKey(), e.getValue())).toList();
        }
        // Doors are framed before enclosure, so Perimeter.enclose sees the frame blocks as part of
        // the layout.
        ArrayList<Placement> enclosed = new ArrayList<>(Perimeter.enclose(s, frameDoors(s, cells),
                false, Rooms.scenery(s, party, false)));
        // enclosed is a list rather than a map, so entries added from here on may repeat
        // positions. Job places them in order, so the later entry is what ends up in the world.
        enclosed.addAll(Rooms.entranceBacking(s, party));
        // Refers to this package's own Blocks class; the vanilla block registry is always written
        // out in full in this file.
        if (s == Stage.BACKROOM_VILLAGE) Blocks.addVillage(enclosed, party);
        if (s == Stage.WHITE_MAZE) {
            // The exterior layer never replaces a position already holding the marker block.
            Set<BlockPos> reserved = new HashSet<>();
            // Collects every marker-block position already in the list, so the exterior layer
            // added next cannot cover them.
            for (Placement p : enclosed) if (p.state().m_60713_(net.minecraft.world.level.block.Blocks.f_50375_)) reserved.add(p.pos());
            // Exterior placements at free positions are appended after everything else, so they
            // are placed last there.
            for (Placement p : Rooms.whiteExterior(party)) if (!reserved.contains(p.pos())) enclosed.add(p);
        }
        // Decoration receives the full list, including the appended extras.
        return Rooms.decorate(s, party, enclosed);
    }

    /**
     * Surrounds each lower door half with a frame so it never stands in open air; the frame
     * copies a solid neighbour where there is one and only fills empty positions.
     */
    private static List<Placement> frameDoors(Stage s, List<Placement> source) {
        // These stages are returned unchanged, the same list object, so they get no frames and no
        // merging of repeated positions.
        if (s == Stage.INFINITE_HALL || s == Stage.LIVING_TERRAIN || s == Stage.ARRIVAL || s == Stage.END_ISLAND || s == Stage.LIVING_FOREST
                || s == Stage.HIDE_ARENA || s == Stage.GIANTS) return source;
        // Merging into a map leaves one state per position, keeping the last state and the first
        // position in order; frame blocks added below are checked against it.
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        source.forEach(p -> blocks.put(p.pos(), p.state()));
        for (Placement placement : source) {
            BlockState state = placement.state();
            // Only lower door halves start a frame; upper halves and other blocks are skipped.
            if (!(state.m_60734_() instanceof DoorBlock) || state.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER) continue;
            // These stages skip framing but still go through the merge into the map above.
            if (s == Stage.BLOOD_VILLAGE || s == Stage.PORTRAIT_HOUSE) continue;
            BlockPos pos = placement.pos();
            // side is derived from the door's facing; the frame extends one block along it on each
            // side of the door.
            Direction side = state.m_61143_(DoorBlock.f_52726_).m_122427_();
            // Default frame material when none of the candidate neighbours qualifies.
            BlockState material = s == Stage.HIDE_ARENA ? net.minecraft.world.level.block.Blocks.f_50752_.m_49966_()
                    : s == Stage.END_ISLAND ? net.minecraft.world.level.block.Blocks.f_50443_.m_49966_()
                    : net.minecraft.world.level.block.Blocks.f_50222_.m_49966_();
            // Candidates, in order: the two cells beside the lower half, then the cell above the
            // upper half; the first that qualifies is used.
            for (BlockPos near : List.of(pos.m_121945_(side), pos.m_121945_(side.m_122424_()), pos.m_6630_(2))) {
                BlockState found = blocks.getOrDefault(near, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
                // A neighbour counts only if it is not a door and passes the state test against an
                // empty block getter, so the result depends on the state alone and not on the
                // level.
                if (!(found.m_60734_() instanceof DoorBlock) && found.m_60838_(EmptyBlockGetter.INSTANCE, near)) { material = found; break; }
            }
            // Covers a 3-wide by 4-high block (dy from -1 to 2) around the door, which is 12
            // cells. The skip below leaves out the door's own two cells, so 10 cells are
            // candidates.
            for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 2; dy++) {
                if (dx == 0 && (dy == 0 || dy == 1)) continue;
                BlockPos frame = pos.m_5484_(side, dx).m_6630_(dy);
                BlockState old = blocks.getOrDefault(frame, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
                // Missing positions default to the same block air() writes, so unplanned cells are
                // treated like cells planned that way. Only cells passing this test are filled;
                // occupied cells keep their state.
                if (old.m_60795_()) blocks.put(frame, material);
            }
        }
        // Frame blocks join the layout as plain placements with no tag.
        return blocks.entrySet().stream().map(e -> new Placement(e.getKey(), e.getValue())).toList();
    }

    /**
     * Local coordinates are relative to the party cell and FLOOR; both overloads end in the map
     * put below.
     */
    private void put(int lx, int y, int lz, Block b) { put(lx, y, lz, b.m_49966_()); }
    /**
     * A later put at the same position replaces the earlier state, which every helper below relies
     * on to carve and overlay.
     */
    private void put(int lx, int y, int lz, BlockState s) { plan.put(new BlockPos(ox + lx, FLOOR + y, oz + lz), s); }
    /**
     * Both ends are inclusive and the first corner must not exceed the second on any axis; fill(5,
     * 0, 0, 3, 0, 0, b) places nothing. It writes layer by layer upward, each layer in z then x
     * order.
     */
    private void fill(int x1, int y1, int z1, int x2, int y2, int z2, Block b) {
        for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) for (int x = x1; x <= x2; x++) put(x, y, z, b);
    }
    /**
     * Fills local y 0, the layer at FLOOR.
     */
    private void floor(int x1, int z1, int x2, int z2, Block b) { fill(x1, 0, z1, x2, 0, z2, b); }
    /**
     * Writes the block explicitly rather than removing entries, so carved cells replace earlier
     * plan states and are also written into the level.
     */
    private void air(int x1, int y1, int z1, int x2, int y2, int z2) { fill(x1, y1, z1, x2, y2, z2, net.minecraft.world.level.block.Blocks.f_50016_); }
    /**
     * Floor at y 0, four walls from y 1 to h, ceiling at h + 1; the interior is not cleared.
     * room(-4, -2, 4, 10, 3, ...) gives walls up to y 3 and the ceiling at y 4.
     */
    private void room(int x1, int z1, int x2, int z2, int h, Block floor, Block wall, Block ceiling) {
        floor(x1, z1, x2, z2, floor);
        fill(x1, 1, z1, x2, h, z1, wall); fill(x1, 1, z2, x2, h, z2, wall);
        fill(x1, 1, z1, x1, h, z2, wall); fill(x2, 1, z1, x2, h, z2, wall);
        fill(x1, h + 1, z1, x2, h + 1, z2, ceiling);
    }
    /**
     * Shorthand for a south-facing door standing on the floor at y 1.
     */
    private void door(int x, int z, Block mat) { door(x, 1, z, mat, Direction.SOUTH); }
    private void door(int x, int y, int z, Block mat, Direction facing) {
        // The material is passed through Doors.vanilla before use, so the placed block may differ
        // from the argument.
        mat = Doors.vanilla(mat);
        // Lower half at y and upper half at y + 1 with the same facing; frameDoors looks only for
        // the lower half.
        put(x, y, z, mat.m_49966_().m_61124_(DoorBlock.f_52726_, facing).m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER));
        put(x, y + 1, z, mat.m_49966_().m_61124_(DoorBlock.f_52726_, facing).m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
    }
    /**
     * The block must have the horizontal facing property, or setting it fails.
     */
    private void prop(int x, int y, int z, Block block, Direction facing) {
        put(x, y, z, block.m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, facing));
    }
    /**
     * A strip along z at x 0, with a lamp one layer above every even z. The z range 3 to 6 places
     * lamps at z 4 and 6.
     */
    private void ceilingStrip(int z1, int z2, int y) {
        for (int z = z1; z <= z2; z++) {
            put(0, y, z, net.minecraft.world.level.block.Blocks.f_50058_);
            if (z % 2 == 0) lamp(0, y + 1, z);
        }
    }
    /**
     * Chairs always stand at y 1, so upper-storey seats go through prop directly.
     */
    private void chair(int x, int z, Direction facing) { prop(x, 1, z, com.evtenia.twodoors.Doors.CHAIR.get(), facing); }
    /**
     * The whole footprint is filled at y 1, then the four corners are replaced, then the top layer
     * is laid at y 2.
     */
    private void table(int x1, int z1, int x2, int z2) {
        fill(x1, 1, z1, x2, 1, z2, net.minecraft.world.level.block.Blocks.f_50403_);
        // Iterates both x ends against both z ends, so exactly the four corner cells are replaced.
        for (int x : new int[] {x1, x2}) for (int z : new int[] {z1, z2}) put(x, 1, z, net.minecraft.world.level.block.Blocks.f_50483_);
        fill(x1, 2, z1, x2, 2, z2, net.minecraft.world.level.block.Blocks.f_50403_);
    }
    /**
     * A seat two cells deep at y 1, a backrest two high at z + 2, and arm blocks just outside both
     * ends at z + 1.
     */
    private void sofa(int x, int z, int width) {
        fill(x, 1, z, x + width - 1, 1, z + 1, net.minecraft.world.level.block.Blocks.f_50650_);
        fill(x, 1, z + 2, x + width - 1, 2, z + 2, net.minecraft.world.level.block.Blocks.f_50542_);
        put(x - 1, 1, z + 1, net.minecraft.world.level.block.Blocks.f_50472_); put(x + width, 1, z + 1, net.minecraft.world.level.block.Blocks.f_50472_);
    }
    /**
     * Sets the leaves' boolean state property to true on every leaf planned through this helper.
     */
    private void persistentLeaf(int x, int y, int z, Block leaves) {
        put(x, y, z, leaves.m_49966_().m_61124_(LeavesBlock.f_54419_, true));
    }
    /**
     * A base block at y 1 topped by a leaf at y 2.
     */
    private void plant(int x, int z) {
        put(x, 1, z, net.minecraft.world.level.block.Blocks.f_50741_);
        persistentLeaf(x, 2, z, net.minecraft.world.level.block.Blocks.f_50050_);
    }
    /**
     * Arguments run x, z, y, unlike put. Foot at z and head at z + 1, both facing south.
     */
    private void bed(int x, int z, int y) {
        put(x, y, z, net.minecraft.world.level.block.Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.SOUTH).m_61124_(BedBlock.f_49440_, BedPart.FOOT));
        put(x, y, z + 1, net.minecraft.world.level.block.Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.SOUTH).m_61124_(BedBlock.f_49440_, BedPart.HEAD));
    }
    private void lamp(int x, int y, int z) {
        put(x, y, z, net.minecraft.world.level.block.Blocks.f_50386_);
    }
    /**
     * Dispatches on the stage's layout string, so stages sharing a layout share a planner; unknown
     * layouts get the default room.
     */
    private void build(Stage s) {
        switch (s.layout) {
            // The arrival is a field plus two doors at x 3 and -3 on z 8; its exit is skipped by
            // the tail below.
            case "arrival" -> { field(s); door(3, 8, com.evtenia.twodoors.Doors.TEAL_DOOR.get()); door(-3, 8, com.evtenia.twodoors.Doors.RED_DOOR.get()); }
            case "lobby", "three", "green" -> lobby(s);
            case "heads" -> headChamber();
            case "smiling_chamber" -> {
                room(-5, -2, 5, 24, 6, net.minecraft.world.level.block.Blocks.f_50069_, net.minecraft.world.level.block.Blocks.f_50069_, net.minecraft.world.level.block.Blocks.f_50069_);
                for (int side : new int[] {-4, 4}) fill(side, 1, 5, side, 6, 6, net.minecraft.world.level.block.Blocks.f_50069_);
                put(0, 5, 2, net.minecraft.world.level.block.Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 9));
                put(0, 5, 8, net.minecraft.world.level.block.Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 7));
            }
            case "watcher_passage" -> {
                room(-2, -2, 2, 20, 3, net.minecraft.world.level.block.Blocks.f_50069_, net.minecraft.world.level.block.Blocks.f_50652_, net.minecraft.world.level.block.Blocks.f_50069_);
                put(0, 3, 1, net.minecraft.world.level.block.Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 5));
            }
            case "corridor", "shadow", "chase", "infinite" -> corridor(s);
            case "cave", "pink", "flesh" -> cave(s);
            case "sky" -> sky();
            case "arena", "giants" -> arena(s);
            case "white_maze", "yellow_maze" -> maze(s);
            case "desert" -> desert();
            case "scanner" -> scanner();
            case "sunset", "forest", "terrain" -> field(s);
            case "house", "portraits", "night", "black_house" -> house(s);
            case "end" -> end();
            case "village", "blood" -> village(s);
            case "carnival" -> carnival();
            case "final" -> ending();
            // Fallback room for any layout not matched above.
            default -> room(-12, -8, 12, 24, 5, net.minecraft.world.level.block.Blocks.f_50069_, net.minecraft.world.level.block.Blocks.f_50222_, net.minecraft.world.level.block.Blocks.f_50069_);
        }
        // Clear the exit opening, give it a floor and, except in the hall, a door.
        if (s != Stage.HUB && s != Stage.ARRIVAL && s != Stage.FINAL_VOID && s != Stage.SCAN_WORLD && !s.layout.equals("three")) {
            // The exit position comes from the same getters that callers use to locate the exit.
            int x = exitX(s), y = exitY(s), z = exitZ(s);
            // Clears 3 wide and 2 high on the rows in front of and behind the exit, but only the
            // door column on the exit row, so x ± 1 there keep the walls as the door frame.
            air(x - 1, y, z - 1, x + 1, y + 1, z - 1);
            air(x, y, z, x, y + 1, z);
            air(x - 1, y, z + 1, x + 1, y + 1, z + 1);
            // A 3 by 3 floor under the exit opening, so the door and its approach always stand on
            // something.
            fill(x - 1, y - 1, z - 1, x + 1, y - 1, z + 1, s == Stage.INFINITE_HALL ? net.minecraft.world.level.block.Blocks.f_50505_ : exitFloor(s));
            if (s != Stage.INFINITE_HALL) {
                // The door is written after the clearing, so it replaces the air just put at x, y
                // and x, y + 1.
                door(x, y, z, s == Stage.END_ISLAND ? net.minecraft.world.level.block.Blocks.f_50672_ : com.evtenia.twodoors.Doors.EXIT_DOOR.get(), Direction.SOUTH);
                // The lamp sits directly above the door's upper half.
                if (s != Stage.END_ISLAND && s != Stage.WATCHER_PASSAGE && s != Stage.SMILING_CHAMBER && s != Stage.GIANTS) lamp(x, y + 2, z);
            }
        }
        // Runs last for every stage, so the spawn area around the origin is always clear whatever
        // the layout planned there; GIANTS only clears a one-wide column.
        if (s == Stage.GIANTS) { air(0, 1, -1, 0, 2, 2); } else air(-1, 1, -1, 1, 3, 2);
    }
    /**
     * INFINITE_HALL is tested before Rooms.has, so the hall's exit x is always 0.
     */
    public static int exitX(Stage s) { return s == Stage.INFINITE_HALL ? 0 : Rooms.has(s) ? Rooms.exit(s).m_123341_() : s.layout.equals("sky") ? 18 : s == Stage.END_ISLAND ? 6 : s == Stage.GIANTS ? 12 : 0; }
    /**
     * Rooms.has is tested first here; sky exits sit at y 61 on the ramp's top platform, and
     * BLOOD_VILLAGE at y 5.
     */
    public static int exitY(Stage s) { return Rooms.has(s) ? Rooms.exit(s).m_123342_() : s.layout.equals("sky") ? 61 : s == Stage.BLOOD_VILLAGE ? 5 : 1; }
    /**
     * Layouts not listed fall to 28. Several stages share a layout and so share an exit z: sunset,
     * forest and terrain all exit at 66.
     */
    public static int exitZ(Stage s) { if (Rooms.has(s)) return Rooms.exit(s).m_123343_(); return switch (s.layout) {
        case "lobby", "green", "three" -> -2; case "heads", "watcher_passage" -> 20; case "smiling_chamber" -> 24; case "corridor", "shadow" -> 34;
        case "chase" -> 76; case "infinite" -> 93; case "cave" -> 36; case "pink" -> 58; case "flesh" -> 42; case "eastern" -> 106; case "sky" -> 80; case "arena" -> 40;
        case "giants" -> 60; case "desert" -> 64; case "scanner" -> 116;
        case "white_maze" -> 70; case "yellow_maze" -> 62; case "sunset", "forest", "terrain", "arrival" -> 66;
        case "house" -> 58; case "night", "black_house" -> 48; case "portraits" -> 54; case "end" -> 21; case "village", "blood" -> 68; case "carnival" -> 96; case "final" -> 36;
        default -> 28; }; }

    /**
     * Floor block under the exit opening, chosen by layout; INFINITE_HALL is handled by the caller
     * before this is consulted.
     */
    private Block exitFloor(Stage s) {
        return switch (s.layout) {
            case "pink" -> net.minecraft.world.level.block.Blocks.f_50100_;
            case "flesh", "arena" -> net.minecraft.world.level.block.Blocks.f_50752_;
            case "cave" -> net.minecraft.world.level.block.Blocks.f_152550_;
            case "scanner", "final" -> net.minecraft.world.level.block.Blocks.f_50505_;
            case "end" -> net.minecraft.world.level.block.Blocks.f_50259_;
            case "house", "black_house", "night", "portraits", "village" -> net.minecraft.world.level.block.Blocks.f_50705_;
            case "giants" -> net.minecraft.world.level.block.Blocks.f_50542_;
            case "sky", "white_maze" -> net.minecraft.world.level.block.Blocks.f_50472_;
            case "carnival" -> net.minecraft.world.level.block.Blocks.f_50504_;
            case "yellow_maze" -> net.minecraft.world.level.block.Blocks.f_50107_;
            case "desert" -> net.minecraft.world.level.block.Blocks.f_50062_;
            case "eastern", "sunset", "forest", "terrain", "blood" -> net.minecraft.world.level.block.Blocks.f_50440_;
            default -> net.minecraft.world.level.block.Blocks.f_50069_; }; }

    /**
     * Shared by the lobby, three and green layouts; only three replaces the two doors with
     * openings.
     */
    private void lobby(Stage s) {
        room(-4, -2, 4, 10, 3, net.minecraft.world.level.block.Blocks.f_50069_, net.minecraft.world.level.block.Blocks.f_50387_, net.minecraft.world.level.block.Blocks.f_50387_);
        // These four fills replace the bottom wall course with a trim band, because room has
        // already drawn the walls.
        fill(-4, 1, -2, 4, 1, -2, net.minecraft.world.level.block.Blocks.f_50503_);
        fill(-4, 1, 10, 4, 1, 10, net.minecraft.world.level.block.Blocks.f_50503_);
        fill(-4, 1, -2, -4, 1, 10, net.minecraft.world.level.block.Blocks.f_50503_);
        fill(4, 1, -2, 4, 1, 10, net.minecraft.world.level.block.Blocks.f_50503_);
        // The ceiling is at y 4 (h 3 + 1), so the strip replaces ceiling cells at x 0 and its
        // lamps go one layer above, at y 5.
        ceilingStrip(3, 6, 4);
        if (s.layout.equals("three")) {
            Block[] mats = {net.minecraft.world.level.block.Blocks.f_50108_, net.minecraft.world.level.block.Blocks.f_50105_, net.minecraft.world.level.block.Blocks.f_50099_};
            Block[] trap = {net.minecraft.world.level.block.Blocks.f_50663_, net.minecraft.world.level.block.Blocks.f_50664_, net.minecraft.world.level.block.Blocks.f_50376_};
            for (int i = 0; i < 3; i++) {
                // Gives openings at x 3, 0 and -3 on the back wall.
                int x = 3 - i * 3;
                // A column of the opening's material is filled, then a 2-high passage is carved
                // through it out to z 14, one row past the filled column.
                fill(x, 0, 10, x, 3, 13, mats[i]); air(x, 1, 10, x, 2, 14);
                fill(x - 1, 1, 11, x - 1, 3, 13, mats[i]); fill(x + 1, 1, 11, x + 1, 3, 13, mats[i]);
                // A top-half trapdoor just inside the room, above each opening.
                put(x, 2, 9, trap[i].m_49966_().m_61124_(TrapDoorBlock.f_57515_, Half.TOP));
            }
        } else { door(2, 10, com.evtenia.twodoors.Doors.TEAL_DOOR.get()); door(-2, 10, com.evtenia.twodoors.Doors.RED_DOOR.get()); }
        // This door sits in the front wall at z -2; for three, build's tail skips the exit, so
        // this door remains.
        door(0, -2, com.evtenia.twodoors.Doors.EXIT_DOOR.get());
    }

    /** Hub with four doors, used when the party has a doorman player. */
    private void fourDoorLobby() {
        // Same pattern as lobby but 21 wide and one layer taller; the ceiling is at y 5, and the
        // strip below replaces it.
        room(-10, -2, 10, 10, 4, net.minecraft.world.level.block.Blocks.f_50069_, net.minecraft.world.level.block.Blocks.f_50387_, net.minecraft.world.level.block.Blocks.f_50387_);
        fill(-10, 1, -2, 10, 1, -2, net.minecraft.world.level.block.Blocks.f_50503_);
        fill(-10, 1, 10, 10, 1, 10, net.minecraft.world.level.block.Blocks.f_50503_);
        fill(-10, 1, -2, -10, 1, 10, net.minecraft.world.level.block.Blocks.f_50503_);
        fill(10, 1, -2, 10, 1, 10, net.minecraft.world.level.block.Blocks.f_50503_);
        ceilingStrip(4, 6, 4);
        door(-6, 10, com.evtenia.twodoors.Doors.BROWN_DOOR.get());
        door(-2, 10, com.evtenia.twodoors.Doors.RED_DOOR.get());
        door(2, 10, com.evtenia.twodoors.Doors.TEAL_DOOR.get());
        door(6, 10, com.evtenia.twodoors.Doors.SLATTED_DOOR.get());
        // Unlike lobby, the exit door here faces NORTH; it is the only Builder-planned door given
        // that facing.
        door(0, 1, -2, com.evtenia.twodoors.Doors.EXIT_DOOR.get(), Direction.NORTH);
    }

    /**
     * Pillars every 5 along z from 0 to 15 on both sides, each with ledges and a recess above.
     */
    private void headChamber() {
        room(-6, -4, 6, 20, 6, net.minecraft.world.level.block.Blocks.f_50069_, net.minecraft.world.level.block.Blocks.f_50069_, net.minecraft.world.level.block.Blocks.f_50069_);
        for (int z = 0; z <= 19; z += 5) for (int side : new int[] {-1, 1}) {
            fill(side * 5, 1, z, side * 5, 6, z, net.minecraft.world.level.block.Blocks.f_50069_);
            fill(side * 4, 1, z, side * 4, 2, z + 1, net.minecraft.world.level.block.Blocks.f_50069_);
            // Recesses start at y 4, leaving the pillar's lower part flush.
            fill(side * 5, 4, z + 1, side * 5, 6, z + 3, net.minecraft.world.level.block.Blocks.f_50228_);
            put(side * 4, 6, z, net.minecraft.world.level.block.Blocks.f_50334_);
        }
        fill(-5, 5, 20, 5, 6, 20, net.minecraft.world.level.block.Blocks.f_50228_);
        // A hanging column from the ceiling at z 16, with a lantern just below its bottom end.
        fill(0, 4, 16, 0, 6, 16, net.minecraft.world.level.block.Blocks.f_50184_);
        put(0, 3, 16, net.minecraft.world.level.block.Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
    }

    /**
     * Shared by four corridor layouts; half is both the start offset in z (-3) and the room
     * height.
     */
    private void corridor(Stage s) {
        int end = exitZ(s);
        boolean infinite = s.layout.equals("infinite");
        boolean chase = s.layout.equals("chase");
        boolean shadow = s.layout.equals("shadow");
        // The infinite layout is 13 wide (x -6 to 6); the others are 5 wide.
        int w = infinite ? 6 : 2, half = 3;
        // Wall, floor and ceiling choices are each settled by a separate ternary, checking
        // infinite or CORRIDOR first, then chase.
        Block wall = infinite || s == Stage.CORRIDOR ? net.minecraft.world.level.block.Blocks.f_50387_ : chase ? net.minecraft.world.level.block.Blocks.f_50334_ : net.minecraft.world.level.block.Blocks.f_50222_;
        Block floor = infinite ? net.minecraft.world.level.block.Blocks.f_50069_ : chase ? net.minecraft.world.level.block.Blocks.f_152551_ : shadow ? net.minecraft.world.level.block.Blocks.f_49994_ : s == Stage.CORRIDOR ? net.minecraft.world.level.block.Blocks.f_50333_ : net.minecraft.world.level.block.Blocks.f_152551_;
        // shadow gets an extra layer under its floor.
        if (shadow) fill(-w, -1, -half, w, -1, end, net.minecraft.world.level.block.Blocks.f_50069_);
        // The ceiling block differs from the wall only for chase and CLOWN_CORRIDOR.
        room(-w, -half, w, end, half, floor, wall, chase ? net.minecraft.world.level.block.Blocks.f_152551_ : s == Stage.CLOWN_CORRIDOR ? net.minecraft.world.level.block.Blocks.f_50069_ : wall);
        if (infinite) {
            // A trim band on both long walls at y 1.
            for (int side : new int[] {-1, 1}) fill(side * w, 1, -half, side * w, 1, end, net.minecraft.world.level.block.Blocks.f_50503_);
            Block[] mats = {com.evtenia.twodoors.Doors.TEAL_DOOR.get(), com.evtenia.twodoors.Doors.RED_DOOR.get(), com.evtenia.twodoors.Doors.BROWN_DOOR.get(), com.evtenia.twodoors.Doors.SLATTED_DOOR.get()};
            // Door pairs every 9 blocks from z 6 while z < end - 2. With end 93 that gives z 6,
            // 15, …, 87, which is ten pairs.
            for (int z = 6, i = 0; z < end - 2; z += 9, i++) {
                ceilingStrip(z, z + 2, 4);
                // The left wall uses index i and the right wall i + 2, so opposite doors differ:
                // pair 0 gets the first and third materials. Left doors face EAST, right doors
                // WEST.
                for (int side : new int[] {-1, 1}) door(side * w, 1, z, mats[Math.floorMod(i + (side < 0 ? 0 : 2), 4)], side < 0 ? Direction.EAST : Direction.WEST);
            }
            // A clearing at the far end, whose floor is laid right after.
            air(-5, 1, end - 8, 5, 4, end + 1);
            fill(-5, 0, end - 8, 5, 0, end + 1, net.minecraft.world.level.block.Blocks.f_50505_);
            // Openings are cut in both side walls and along the top layer; the two fills that
            // follow put small blocks back into them.
            air(-w, 1, end - 5, -w, 3, end); air(w, 1, end - 7, w, 3, end); air(-w, 4, end - 6, w, 4, end);
            fill(-w, 3, end - 4, -w + 1, 4, end - 3, net.minecraft.world.level.block.Blocks.f_50387_);
            fill(w - 1, 2, end - 2, w, 3, end - 1, net.minecraft.world.level.block.Blocks.f_50387_);
        } else {
            // The side passage's room is drawn over the main corridor; its walls are then carved
            // and refilled into a turning route.
            if (chase) {
                // A turning side passage ahead of the exit.
                room(-2, 52, 8, 76, 3, floor, wall, net.minecraft.world.level.block.Blocks.f_152551_);
                air(-1, 1, 52, 1, 3, 52); air(2, 1, 53, 2, 3, 55); fill(-1, 1, 56, 4, 3, 58, wall);
                fill(2, 1, 59, 4, 3, 70, wall); air(2, 1, 71, 4, 3, 73); air(-1, 1, 74, 1, 3, 75);
                put(5, 3, 64, net.minecraft.world.level.block.Blocks.f_152480_);
            }
            // Lights every 18 blocks from z 2: end 34 gives z 2 and 20.
            for (int z = 2; z < end; z += 18) put(0, 3, z, net.minecraft.world.level.block.Blocks.f_152480_);
            if (s == Stage.CLOWN_CORRIDOR) chair(1, 22, Direction.WEST);
            // A trim row at the exit wall for CORRIDOR; build's exit tail then carves the door
            // opening through it.
            if (s == Stage.CORRIDOR) fill(-2, 1, end, 2, 1, end, net.minecraft.world.level.block.Blocks.f_50503_);
        }
    }

    private void cave(Stage s) {
        boolean pink = s.layout.equals("pink");
        // end is read first because every part of the cave is sized along z up to it.
        boolean flesh = s.layout.equals("flesh"); int end = exitZ(s);
        Block stone = pink ? net.minecraft.world.level.block.Blocks.f_50100_ : flesh ? net.minecraft.world.level.block.Blocks.f_50134_ : net.minecraft.world.level.block.Blocks.f_152550_;
        if (flesh) {
            room(-3, -4, 3, end, 4, net.minecraft.world.level.block.Blocks.f_50752_, net.minecraft.world.level.block.Blocks.f_50451_, net.minecraft.world.level.block.Blocks.f_50451_);
            // Ribs every 6 blocks from z 5 while z < end - 2; each rib spans five z rows on both
            // walls.
            for (int z = 5; z < end - 2; z += 6) {
                for (int side : new int[] {-1, 1}) {
                    fill(side * 3, 1, z, side * 3, 3, z + 2, net.minecraft.world.level.block.Blocks.f_50496_);
                    put(side * 3, 2, z + 1, net.minecraft.world.level.block.Blocks.f_50501_);
                    put(side * 2, 2, z + 1, net.minecraft.world.level.block.Blocks.f_50215_);
                    fill(side * 3, 1, z + 3, side * 3, 3, z + 4, net.minecraft.world.level.block.Blocks.f_50505_);
                    put(side * 2, 1, z + 3, net.minecraft.world.level.block.Blocks.f_50650_);
                    put(side * 2, 3, z + 4, net.minecraft.world.level.block.Blocks.f_50650_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.TOP));
                }
            }
            // Lights every 13 blocks from z 7, then return, so flesh skips the shared carving at
            // the end.
            for (int slide = 7; slide < end; slide += 13) put(0, 3, slide, net.minecraft.world.level.block.Blocks.f_152480_);
            return;
        }
        if (!pink) {
            room(-7, -4, 7, end, 5, net.minecraft.world.level.block.Blocks.f_152551_, net.minecraft.world.level.block.Blocks.f_152551_, net.minecraft.world.level.block.Blocks.f_152550_);
            // Rock bands every 5 from z 1; the ceiling band fill inside does not depend on side,
            // so it is written twice per band.
            for (int z = 1; z < end - 2; z += 5) for (int side : new int[] {-1, 1}) {
                // w cycles 0, 1, 2 with each band: z 1 gives 0, z 6 gives 1, z 11 gives 2.
                int w = z / 5 % 3;
                // The band grows inward from the wall by w; on the left x runs from -7 to -5 + w,
                // and its top is 3 + w.
                fill(side < 0 ? -7 : 5 - w, 1, z, side < 0 ? -5 + w : 7, 3 + w, z + 2, net.minecraft.world.level.block.Blocks.f_152551_);
                fill(-6, 4, z, 6, 5, z + 1, net.minecraft.world.level.block.Blocks.f_152550_);
                put(side * 6, 2, z + 3, net.minecraft.world.level.block.Blocks.f_152469_);
            }
            // A wall is written across the exit row, then a 3-wide lane is carved from z -3 to end
            // - 1 through every band.
            fill(-2, 1, end, 2, 3, end, net.minecraft.world.level.block.Blocks.f_50387_); air(-1, 1, -3, 1, 3, end - 1);
            return;
        }
        room(-13, -5, 13, end, 6, stone, stone, stone);
        // A fixed seed gives the same rock scatter on every build of this layout.
        Random r = new Random(114L);
        for (int i = 0; i < 180; i++) {
            // x spans -12 to 12 and z spans -3 to end - 1.
            int x = r.nextInt(25) - 12, z = r.nextInt(end + 3) - 3;
            // Cells with |x| < 3 are skipped, keeping the central lane free. Rock tops are 1 to 5,
            // since nextInt(5) gives 0 to 4.
            if (Math.abs(x) >= 3) fill(x, 1, z, x + 1, 1 + r.nextInt(5), z + 1, stone);
        }
        if (pink) {
            // Ceiling bands every 8 blocks from z 15, each with a block hanging beneath it at x 0.
            for (int z = 15; z < end; z += 8) {
                fill(-12, 4, z, 12, 6, z + 2, stone);
                put(0, 4, z + 1, net.minecraft.world.level.block.Blocks.f_50701_);
            }
            // A small room at the start is drawn over the scatter, with an extra layer below its
            // floor.
            fill(-6, -1, -4, 6, -1, 12, net.minecraft.world.level.block.Blocks.f_50069_); room(-6, -4, 6, 12, 3, net.minecraft.world.level.block.Blocks.f_49994_, net.minecraft.world.level.block.Blocks.f_50705_, net.minecraft.world.level.block.Blocks.f_50705_);
            // Its interior is hollowed and an opening is cut through its back wall at z 12 to 13.
            air(-5, 1, -3, 5, 3, 11); air(-1, 1, 12, 1, 2, 13);
            fill(-2, 1, -3, -2, 3, 5, net.minecraft.world.level.block.Blocks.f_50705_); fill(2, 1, -3, 2, 3, 5, net.minecraft.world.level.block.Blocks.f_50705_);
            air(-2, 1, 2, -2, 2, 3); air(2, 1, 2, 2, 2, 3);
            put(-5, 1, 7, net.minecraft.world.level.block.Blocks.f_50094_); put(-5, 1, 8, net.minecraft.world.level.block.Blocks.f_50091_);
            put(4, 1, 8, net.minecraft.world.level.block.Blocks.f_50087_); put(4, 2, 8, net.minecraft.world.level.block.Blocks.f_50087_);
            put(-4, 1, 2, net.minecraft.world.level.block.Blocks.f_50336_); put(-4, 1, 3, net.minecraft.world.level.block.Blocks.f_50336_);
            put(4, 1, 4, net.minecraft.world.level.block.Blocks.f_50405_); put(4, 1, 5, net.minecraft.world.level.block.Blocks.f_50405_);
            put(0, 3, 8, net.minecraft.world.level.block.Blocks.f_152480_);
        }
        // The final carve runs after everything else, so the central walkway from z -2 to end - 1,
        // two high, is clear through rocks and bands alike.
        air(-1, 1, -2, 1, 2, end - 1);
    }

    private void sky() {
        // Two full layers below the playfield, from y -2 to -1, across the whole area.
        fill(-48, -2, -12, 48, -2, 86, net.minecraft.world.level.block.Blocks.f_50377_); fill(-48, -1, -12, 48, -1, 86, net.minecraft.world.level.block.Blocks.f_49990_);
        // A causeway along x 0 and a wider pad around the start.
        floor(-3, -5, 3, 82, net.minecraft.world.level.block.Blocks.f_50472_); floor(-8, -5, 8, 5, net.minecraft.world.level.block.Blocks.f_50440_);
        // Four hollow towers with an inner ladder shaft.
        for (int z : new int[] {16, 52}) {
            // Towers stand at x ±23; the one at z 16 is 12 high, the one at z 52 is 16.
            for (int side : new int[] {-1, 1}) {
                // cx is the tower centre and h its wall height.
                int cx = side * 23, h = z == 16 ? 12 : 16;
                disk(cx, 0, z, 13, net.minecraft.world.level.block.Blocks.f_50472_); disk(cx, 0, z, 12, net.minecraft.world.level.block.Blocks.f_50440_);
                for (int x = -13; x <= 13; x++) for (int ring = -13; ring <= 13; ring++) {
                    // Squared distance strictly over 121 and at most 169 gives the ring between
                    // radius 11 and 13 around each tower.
                    if (x * x + ring * ring > 121 && x * x + ring * ring <= 169) put(cx + x, -1, z + ring, net.minecraft.world.level.block.Blocks.f_50378_);
                }
                floor(Math.min(0, cx), z - 2, Math.max(0, cx), z + 2, net.minecraft.world.level.block.Blocks.f_50472_);
                // Walls are drawn wherever the distance lies strictly between 6 and 7.5, so the
                // shell is one to two blocks thick.
                for (int y = 1; y <= h; y++) for (int x = -7; x <= 7; x++) for (int ring = -7; ring <= 7; ring++) {
                    double rr = Math.sqrt(x * x + ring * ring);
                    // The wall block varies by height: layers with y mod 5 equal to 0 or 3 use
                    // different blocks.
                    if (rr > 6 && rr < 7.5) put(cx + x, y, z + ring, y % 5 == 0 ? net.minecraft.world.level.block.Blocks.f_50205_ : y % 5 == 3 ? net.minecraft.world.level.block.Blocks.f_50203_ : net.minecraft.world.level.block.Blocks.f_50472_);
                }
                // Floors every 5 layers fill the whole tower interior.
                for (int y = 0; y <= h; y += 5) disk(cx, y, z, 7, net.minecraft.world.level.block.Blocks.f_50472_);
                // A stepped roof of radius 7, 5 and 3 over three layers.
                for (int y = 0; y < 3; y++) disk(cx, h + y, z, 7 - y * 2, y == 1 ? net.minecraft.world.level.block.Blocks.f_50205_ : net.minecraft.world.level.block.Blocks.f_50472_);
                // cx - side * 7 is the wall facing x 0, so the entrance opens toward the causeway.
                // The centre column is cleared for the ladder shaft.
                air(cx - side * 7, 1, z - 1, cx - side * 7, 3, z + 1); air(cx, 1, z, cx, h + 1, z);
                fill(cx, 1, z + 1, cx, h + 1, z + 1, net.minecraft.world.level.block.Blocks.f_50472_);
                // Ladders face NORTH, backed by the column at z + 1 placed just before.
                for (int y = 1; y <= h + 1; y++) put(cx, y, z, net.minecraft.world.level.block.Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.NORTH));
                disk(cx, h + 1, z + 1, 2, net.minecraft.world.level.block.Blocks.f_50205_); air(cx, h + 1, z, cx, h + 3, z);
                for (int y = 2; y < h; y += 5) put(cx - 3, y, z, net.minecraft.world.level.block.Blocks.f_50489_);
                // Two single columns flank the entrance on either side.
                fill(cx - side * 7, 1, z - 2, cx - side * 7, 3, z - 2, net.minecraft.world.level.block.Blocks.f_50205_);
                fill(cx - side * 7, 1, z + 2, cx - side * 7, 3, z + 2, net.minecraft.world.level.block.Blocks.f_50205_);
                persistentLeaf(cx - side * 6, 1, z - 2, net.minecraft.world.level.block.Blocks.f_50050_);
            }
        }
        // Six small trees, three per side at x ±10.
        for (int side : new int[] {-1, 1}) for (int z : new int[] {4, 33, 69}) {
            int cx = side * 10; disk(cx, 0, z, 4, net.minecraft.world.level.block.Blocks.f_50472_); disk(cx, 0, z, 3, net.minecraft.world.level.block.Blocks.f_50440_);
            fill(cx, 1, z, cx, 7, z, net.minecraft.world.level.block.Blocks.f_50472_); for (int arm : new int[] {-2, 2}) {
                fill(cx + arm, 5, z, cx + arm, 7, z, net.minecraft.world.level.block.Blocks.f_50472_); put(cx + arm / 2, 5, z, net.minecraft.world.level.block.Blocks.f_50472_);
            }
            // The canopy is a hollow shell with a smaller shell inside; the z 33 trees use a
            // different outer block.
            sphere(cx, 9, z, 4, z == 33 ? net.minecraft.world.level.block.Blocks.f_50205_ : net.minecraft.world.level.block.Blocks.f_50211_); sphere(cx, 9, z, 2, net.minecraft.world.level.block.Blocks.f_50203_);
            put(cx - side * 2, 1, z - 2, net.minecraft.world.level.block.Blocks.f_50111_);
        }
        // Two slanted walls leaning inward as they rise.
        for (int side : new int[] {-1, 1}) for (int y = 1; y <= 15; y++) {
            // Integer division makes the lean step every 3 layers: y 1 to 2 give x ±38, y 3 to 5
            // give ±37.
            int x = side * (38 - y / 3);
            fill(x, y, 36, x, y, 38, net.minecraft.world.level.block.Blocks.f_50472_);
            if (y > 2) put(x - side, y, 37, net.minecraft.world.level.block.Blocks.f_50205_);
        }
        // A hollow tower at x 16 to 20 and z 35 to 39, with a ground opening on its x 16 face.
        floor(0, 38, 19, 40, net.minecraft.world.level.block.Blocks.f_50472_); fill(16, 1, 35, 20, 20, 39, net.minecraft.world.level.block.Blocks.f_50472_);
        air(17, 1, 36, 19, 22, 38); air(16, 1, 36, 16, 3, 38);
        for (int y = 1; y <= 20; y++) {
            put(18, y, 38, net.minecraft.world.level.block.Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.NORTH));
            // Every third layer gets open trapdoors on both sides of the ladder, facing EAST and
            // WEST.
            if (y % 3 == 0) for (int x : new int[] {17, 19}) put(x, y, 37, net.minecraft.world.level.block.Blocks.f_50220_.m_49966_().m_61124_(TrapDoorBlock.f_57514_, true).m_61124_(TrapDoorBlock.f_54117_, x == 17 ? Direction.EAST : Direction.WEST));
        }
        floorAt(16, 20, 36, 20, 40, net.minecraft.world.level.block.Blocks.f_50472_); air(18, 20, 38, 18, 22, 38); put(18, 20, 38, net.minecraft.world.level.block.Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.NORTH));
        // A 40-step ramp rising one block per z. Step k is a solid block at y 20 + k, a stair on
        // top, and three air above. The last step, k 39, is at z 79 with its stair at y 60.
        for (int k = 0; k < 40; k++) for (int x = 17; x <= 19; x++) {
            put(x, 20 + k, 40 + k, net.minecraft.world.level.block.Blocks.f_50472_);
            put(x, 21 + k, 40 + k, net.minecraft.world.level.block.Blocks.f_50637_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.SOUTH));
            air(x, 22 + k, 40 + k, x, 24 + k, 40 + k);
        }
        // The top platform at y 60 spans z 79 to 83; the sky exit at y 61, z 80 stands on it,
        // directly beyond the ramp.
        floorAt(16, 60, 79, 21, 83, net.minecraft.world.level.block.Blocks.f_50472_);
        // Three floating shells per side, each rising and moving outward.
        for (int side : new int[] {-1, 1}) for (int i = 0; i < 3; i++) sphere(side * (12 + i * 11), 24 + i * 3, 8 + i * 7, 4, net.minecraft.world.level.block.Blocks.f_50211_);
        // A tall post with branches hanging down from its top on both sides.
        fill(-8, 1, 70, -8, 39, 70, net.minecraft.world.level.block.Blocks.f_50472_); put(-8, 39, 69, net.minecraft.world.level.block.Blocks.f_50495_);
        for (int y = 1; y < 13; y++) { put(-8, 39 + y, 69, net.minecraft.world.level.block.Blocks.f_50472_); put(-8 - y, 39 - y / 2, 69, net.minecraft.world.level.block.Blocks.f_50472_); put(-8 + y, 39 - y / 2, 69, net.minecraft.world.level.block.Blocks.f_50472_); }
    }
    /**
     * A filled circle of squared radius r*r; r 2 covers 13 cells.
     */
    private void disk(int cx, int y, int cz, int r, Block b) { for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) if (x * x + z * z <= r * r) put(cx + x, y, cz + z, b); }
    /** Hollow sphere shell one block thick. */
    private void sphere(int cx, int cy, int cz, int r, Block b) { for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) { int d = x * x + y * y + z * z; if (d <= r * r && d >= (r - 1) * (r - 1)) put(cx + x, cy + y, cz + z, b); } }
    /**
     * Arguments run x1, y, z1, x2, z2, unlike floor.
     */
    private void floorAt(int x1, int y, int z1, int x2, int z2, Block b) { fill(x1, y, z1, x2, y, z2, b); }


    private void arena(Stage s) {
        boolean giants = s.layout.equals("giants");
        // The giants arena is 10 rows deeper and uses its own floor block.
        floor(-60, -20, 60, giants ? 90 : 80, giants ? net.minecraft.world.level.block.Blocks.f_50542_ : net.minecraft.world.level.block.Blocks.f_50752_);
        if (giants) {
            // Three floor sectors fanning out from the centre.
            for (int x = -60; x <= 60; x++) for (int z = -20; z <= 90; z++) {
                // The offsets of 0.5 mean no cell centre falls exactly on the sector edges at z
                // 36.5 or x 0.5.
                double side = z - 36.5, center = x - 0.5;
                // A wedge on each side beyond z 36.5, narrower than 0.85 times the x distance, and
                // a centre wedge for cells further than 5 past that line. x -20, z 45 gives centre
                // -20.5 and side 8.5, which is under 17.4, so it takes the left block.
                if (center < -3 && side > 0 && side < -center * 0.85) put(x, 0, z, net.minecraft.world.level.block.Blocks.f_50504_);
                else if (center > 3 && side > 0 && side < center * 0.85) put(x, 0, z, net.minecraft.world.level.block.Blocks.f_50494_);
                else if (side > 5 && Math.abs(center) < side * 0.34) put(x, 0, z, net.minecraft.world.level.block.Blocks.f_50501_);
            }
            // A small starting room; the air placed next opens its far wall at z 7.
            room(-1, -4, 1, 7, 2, net.minecraft.world.level.block.Blocks.f_50108_, net.minecraft.world.level.block.Blocks.f_50108_, net.minecraft.world.level.block.Blocks.f_50108_);
            air(0, 1, 7, 0, 2, 7);
        } else {
            // Three 7-wide mounds with heights 2, 3, 4, 5, 4, 3, 2 across x.
            for (int[] c : new int[][] {{-17, 19}, {13, 27}, {-10, 36}}) for (int x = 0; x < 7; x++) {
                int h = 2 + Math.min(x, 6 - x); fill(c[0] + x, 1, c[1], c[0] + x, h, c[1] + 1, net.minecraft.world.level.block.Blocks.f_49994_);
            }
            fill(16, 1, 9, 18, 2, 11, net.minecraft.world.level.block.Blocks.f_49994_);
        }
    }

    private void maze(Stage s) {
        // White and yellow mazes share this planner; white is wider (half-width 34) and lower
        // (height 5).
        boolean white = s.layout.equals("white_maze"); int end = exitZ(s);
        int hw = white ? 34 : 29;
        Block wall = white ? net.minecraft.world.level.block.Blocks.f_50542_ : net.minecraft.world.level.block.Blocks.f_50471_;
        room(-hw, -5, hw, end, white ? 5 : 10, white ? net.minecraft.world.level.block.Blocks.f_50440_ : net.minecraft.world.level.block.Blocks.f_50107_, wall, wall);
        if (white) {
            // A central path along x 0 and a lowered ceiling layer over the middle band.
            floor(-1, -4, 1, end - 1, net.minecraft.world.level.block.Blocks.f_50281_);
            fill(-8, 4, -4, 8, 4, end - 1, wall);
            // Cross paths at z 12, 31 and 50, each with walls 5 blocks before and after it on both
            // sides.
            for (int bz : new int[] {12, 31, 50}) {
                floor(-33, bz - 1, 33, bz + 1, net.minecraft.world.level.block.Blocks.f_50281_);
                for (int side : new int[] {-1, 1}) {
                    fill(side * 5, 1, bz - 5, side * 5, 5, bz - 5, wall); fill(side * 5, 1, bz + 5, side * 5, 5, bz + 5, wall);
                }
            }
            for (int side : new int[] {-1, 1}) {
                fill(side * 20, 1, 2, side * 20, 5, end - 2, wall);
                for (int bz : new int[] {12, 31, 50}) air(side * 20, 1, bz - 2, side * 20, 3, bz + 2);
                // Wall strips every 14 blocks along both outer walls.
                for (int bz = 1; bz < end - 7; bz += 14) fill(side * hw, 2, bz, side * hw, 4, bz + 8, net.minecraft.world.level.block.Blocks.f_50058_);
                for (int bz : new int[] {20, 41}) {
                    int x = side * 12;
                    table(x - 2, bz, x + 2, bz + 1); chair(x - 3, bz, Direction.EAST); chair(x + 3, bz, Direction.WEST);
                }
            }
            // A fixed seed keeps the plant scatter the same on every build.
            Random r = new Random(1214L);
            // Scatter plants on free grass-floor positions only.
            for (int n = 0; n < 1300; n++) {
                // x spans -32 to 32 and z spans -3 to end - 1, in local coordinates.
                int x = r.nextInt(65) - 32, z = r.nextInt(end + 3) - 3;
                BlockPos pos = new BlockPos(ox + x, FLOOR + 1, oz + z);
                // The test uses world positions in the plan map, so only cells whose block below
                // is planned as the maze floor count.
                BlockState ground = plan.get(pos.m_7495_());
                // The cell itself must be unplanned, so walls, furniture and plants from earlier
                // draws block it. Every third draw, by n, uses the rarer plant.
                if (ground != null && ground.m_60713_(net.minecraft.world.level.block.Blocks.f_50440_) && !plan.containsKey(pos)) {
                    put(x, 1, z, n % 3 == 0 ? net.minecraft.world.level.block.Blocks.f_50111_ : net.minecraft.world.level.block.Blocks.f_50034_);
                }
            }
            // Ceiling light pads every 10 blocks from z 4.
            for (int lz = 4; lz < end; lz += 10) {
                fill(-2, 4, lz - 1, 1, 4, lz + 2, net.minecraft.world.level.block.Blocks.f_50281_);
                fill(-1, 4, lz, 0, 4, lz + 1, net.minecraft.world.level.block.Blocks.f_50386_);
            }
            // Upper room on the east side, reached by a stair.
            air(21, 6, 16, 33, 8, 38);
            // The upper room's ceiling and outer wall are laid after the carving above.
            fill(21, 9, 16, 34, 9, 38, wall);
            fill(34, 1, 16, 34, 8, 38, wall);
            fill(34, 2, 18, 34, 7, 22, net.minecraft.world.level.block.Blocks.f_50058_);
            fill(34, 2, 24, 34, 7, 27, net.minecraft.world.level.block.Blocks.f_50058_);
            fill(34, 6, 30, 34, 8, 34, net.minecraft.world.level.block.Blocks.f_50058_);
            // The upper floor at y 5, from x 25 to 33.
            floorAt(25, 5, 25, 33, 38, net.minecraft.world.level.block.Blocks.f_50472_);
            air(23, 1, 19, 25, 8, 24);
            // Five stair steps rise from y 1 at z 20 to y 5 at z 24, reaching the upper floor.
            for (int k = 0; k < 5; k++) for (int x = 23; x <= 25; x++) {
                put(x, k + 1, 20 + k, net.minecraft.world.level.block.Blocks.f_50637_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.SOUTH));
            }
            // The bed lies on y 6, one above the upper floor.
            bed(30, 32, 6);
            put(28, 6, 35, net.minecraft.world.level.block.Blocks.f_50231_);
            put(30, 8, 29, net.minecraft.world.level.block.Blocks.f_152480_);
        } else {
            // The yellow maze has a second storey: a floor at y 5 across the whole width, with
            // everything above it cleared.
            floorAt(-28, 5, -4, 28, end - 1, wall); air(-28, 6, -4, 28, 10, end - 1);
            for (int side : new int[] {-10, 10}) {
                // Upstairs partitions at x ±10, each with four 3-wide openings.
                fill(side, 6, -4, side, 10, end - 1, wall); for (int z : new int[]{9,20,37,53}) air(side, 6, z - 1, side, 8, z + 1);
            }
            for (int bz : new int[] {27, 44}) {
                // Upstairs cross walls at z 27 and 44; the middle opening shifts to x -5 or 5.
                fill(-28, 6, bz, 28, 10, bz, wall);
                for (int x : new int[]{-20, bz == 27 ? -5 : 5, 20}) air(x - 1, 6, bz, x + 1, 8, bz);
            }
            for (int x : new int[]{-6,6,-22,22}) for (int z : new int[]{20,38,54}) {
                prop(x,6,z, com.evtenia.twodoors.Doors.CHAIR.get(), x<0?Direction.EAST:Direction.WEST); put(x+2,6,z+1,net.minecraft.world.level.block.Blocks.f_50618_);
                put(x,10,z-3,net.minecraft.world.level.block.Blocks.f_152480_);
            }
            air(-20,5,14,-18,9,18); air(-15,5,24,-13,9,28);
            for (int bz : new int[] {10, 27, 44}) {
                // Ground cross walls at z 10, 27 and 44, with the middle gap at x 0, -5 and 5
                // respectively.
                int gap = bz == 27 ? -5 : bz == 44 ? 5 : 0; fill(-28,1,bz,28,5,bz,wall); air(gap-1,1,bz,gap+1,3,bz);
                air(-22,1,bz,-19,3,bz); air(19,1,bz,22,3,bz);
            }
            for (int side : new int[]{-10,10}) {
                fill(side,1,0,side,5,end-2,wall); for (int z : new int[]{7,20,37,53}) air(side,1,z-1,side,3,z+1);
            }
            for (int z : new int[]{4,18,35,52}) for (int side : new int[]{-1,1}) {
                chair(side*6,z, side<0?Direction.EAST:Direction.WEST); chair(side*22,z+1, Direction.SOUTH); put(side*26,1,z,net.minecraft.world.level.block.Blocks.f_50618_); lamp(side*15,5,z);
            }
            sofa(-24,33,4); sofa(17,50,4); table(16,15,20,17); put(-17,1,21,net.minecraft.world.level.block.Blocks.f_50087_);
            // Stairs up from z 14 and a shaft carved at x -15 to -13.
            air(-15,1,24,-13,9,29); for (int y=0; y<5; y++) for (int x=-20; x<=-18; x++) put(x,y+1,14+y,net.minecraft.world.level.block.Blocks.f_50086_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.SOUTH));
            floorAt(-20,5,19,-13,23,net.minecraft.world.level.block.Blocks.f_50705_); air(-21,6,13,-12,9,29); fill(-22,10,12,-11,10,30,wall);
            for (int y=0; y<5; y++) for (int x=-15; x<=-13; x++) put(x,5-y,24+y,net.minecraft.world.level.block.Blocks.f_50086_.m_49966_().m_61124_(StairBlock.f_56841_,Direction.NORTH));
            // An enclosed entry tunnel from z -4 to 15 with a stair up and a stair down inside it.
            fill(-2,1,-4,-2,9,15,wall); fill(2,1,-4,2,9,15,wall); air(-1,1,-3,1,9,15);
            fill(-2,10,-4,2,10,15,wall); for (int y=0;y<5;y++) for(int x=-1;x<=1;x++){ put(x,y+1,3+y,net.minecraft.world.level.block.Blocks.f_50086_.m_49966_().m_61124_(StairBlock.f_56841_,Direction.SOUTH)); put(x,5-y,11+y,net.minecraft.world.level.block.Blocks.f_50086_.m_49966_().m_61124_(StairBlock.f_56841_,Direction.NORTH)); }
            floorAt(-1,5,8,1,10,net.minecraft.world.level.block.Blocks.f_50705_); air(-2,6,8,-2,8,10); air(2,6,8,2,8,10);
            for (int z : new int[]{18,35,52}) { put(-4,1,z,net.minecraft.world.level.block.Blocks.f_50087_); put(7,1,z+2,net.minecraft.world.level.block.Blocks.f_50618_); }
            // Lights before z 16 hang inside the raised entry tunnel at y 9; later lights sit at y
            // 5.
            for(int z=3;z<end;z+=11) put(z<16?1:0, z<16?9:5, z, net.minecraft.world.level.block.Blocks.f_152480_);
        }
    }


    private void desert() {
        // Two layers below the surface across the whole area.
        fill(-46, -2, -12, 46, -1, 68, net.minecraft.world.level.block.Blocks.f_50062_);
        floor(-46, -12, 46, 68, net.minecraft.world.level.block.Blocks.f_49992_);
        // Three dunes per side at x ±26.
        for (int side : new int[] {-1, 1}) for (int z : new int[] {13, 37, 57}) for (int y = 1; y <= 5; y++) {
            // Each layer's radius is 13 - 2y: 11, 9, 7, 5, 3 from y 1 to 5.
            disk(side * 26, y, z, 13 - y * 2, net.minecraft.world.level.block.Blocks.f_50062_);
        }
        // A disk at (-10, 20) level with the floor.
        disk(-10, 0, 20, 5, net.minecraft.world.level.block.Blocks.f_49990_);
        for (int i = 0; i < 40; i++) {
            // Positions come from modular steps, not a random source: i 3 gives x 51 - 44 = 7 and
            // z 39 - 10 = 29.
            int x = (i * 17) % 89 - 44, z = (i * 13) % 76 - 10;
            // Skips the central lane and anything within Manhattan distance 8 of the disk at (-10,
            // 20); the example cell at (7, 29) is kept.
            if (Math.abs(x) > 4 && Math.abs(x + 10) + Math.abs(z - 20) > 8) put(x, 1, z, net.minecraft.world.level.block.Blocks.f_50036_);
        }
    }

    private void scanner() {
        // Rolling ground from z=40 on, with an elliptical pond.
        for (int x = -46; x <= 46; x++) for (int z = -10; z <= 120; z++) {
            // Flat before z 40; beyond it, a product of sines with amplitude 1.7. x 15, z 64 gives
            // about 1.69.
            double ridge = z >= 40 ? 1.7 * Math.sin(x * 0.10) * Math.sin((z - 40) * 0.065) : 0;
            // Rounding keeps heights between -2 and 2; the example above becomes 2.
            int y = (int) Math.round(ridge);
            // An ellipse centred at (16, 70) with semi-axes 15 in x and 21 in z.
            boolean lagoon = Math.pow((x - 16) / 15.0, 2) + Math.pow((z - 70) / 21.0, 2) < 1;
            // Inside the ellipse, a bed at y -4 to -3 and a fill at y -2 to -1; y 0 is left
            // unplanned.
            if (lagoon) { fill(x, -4, z, x, -3, z, net.minecraft.world.level.block.Blocks.f_50493_); fill(x, -2, z, x, -1, z, net.minecraft.world.level.block.Blocks.f_49990_); }
            else { fill(x, -4, z, x, y - 1, z, net.minecraft.world.level.block.Blocks.f_50493_); put(x, y, z, net.minecraft.world.level.block.Blocks.f_50440_); }
        }
        // The main building over the flat part, with an upper floor at y 5 laid next.
        room(-14, -5, 14, 38, 9, net.minecraft.world.level.block.Blocks.f_50470_, net.minecraft.world.level.block.Blocks.f_50222_, net.minecraft.world.level.block.Blocks.f_50470_);
        fill(-13, 5, -4, 13, 5, 37, net.minecraft.world.level.block.Blocks.f_50470_);
        fill(-14, 1, 12, 6, 4, 12, net.minecraft.world.level.block.Blocks.f_50222_); air(-7, 1, 12, -4, 3, 12);
        fill(-3, 1, 13, -3, 4, 27, net.minecraft.world.level.block.Blocks.f_50222_);
        fill(-14, 1, 28, 14, 4, 28, net.minecraft.world.level.block.Blocks.f_50222_); air(5, 1, 28, 8, 3, 28);
        fill(-14, 6, 22, 14, 9, 22, net.minecraft.world.level.block.Blocks.f_50222_); air(-8, 6, 22, -5, 8, 22);
        for (int z : new int[] {7, 17, 29}) { air(-14, 6, z, -14, 8, z + 3); air(14, 6, z, 14, 8, z + 3); }
        air(8, 1, 15, 12, 8, 23);
        // A stair rising from y 1 at z 17 to y 5 at z 21. The support fill runs from y 1 to i, so
        // it is empty on the first step.
        for (int i = 0; i < 5; i++) for (int x = 9; x <= 11; x++) {
            fill(x, 1, 17 + i, x, i, 17 + i, net.minecraft.world.level.block.Blocks.f_50222_);
            put(x, 1 + i, 17 + i, net.minecraft.world.level.block.Blocks.f_50194_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.SOUTH));
        }
        fill(8, 6, 23, 8, 6, 36, net.minecraft.world.level.block.Blocks.f_50609_); air(8, 1, 29, 12, 8, 36);
        // The mirrored stair descends back toward z 30.
        for (int i = 0; i < 5; i++) for (int x = 9; x <= 11; x++) {
            fill(x, 1, 34 - i, x, i, 34 - i, net.minecraft.world.level.block.Blocks.f_50222_);
            put(x, 1 + i, 34 - i, net.minecraft.world.level.block.Blocks.f_50194_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.NORTH));
        }
        // Landings at the top of both stairs fill the gap in the upper floor.
        fill(8, 5, 22, 12, 5, 23, net.minecraft.world.level.block.Blocks.f_50470_); fill(8, 5, 28, 12, 5, 29, net.minecraft.world.level.block.Blocks.f_50470_);
        air(-2, 1, 38, 2, 3, 38); fill(-2, 1, 6, 2, 3, 6, net.minecraft.world.level.block.Blocks.f_50505_);
        // Path from the building to the far end, and a cross path.
        for (int z = 39; z <= 103; z++) for (int x = -3; x <= 1; x++) {
            // Path cells get a two-layer base, a path block at y 0, and three layers of air above,
            // cutting through the ridges.
            fill(x, -2, z, x, -1, z, net.minecraft.world.level.block.Blocks.f_50493_); put(x, 0, z, net.minecraft.world.level.block.Blocks.f_152481_); air(x, 1, z, x, 3, z);
        }
        // The cross path at z 98 to 101 is built the same way.
        for (int x = -33; x <= 35; x++) for (int z = 98; z <= 101; z++) {
            fill(x, -2, z, x, -1, z, net.minecraft.world.level.block.Blocks.f_50493_); put(x, 0, z, net.minecraft.world.level.block.Blocks.f_152481_); air(x, 1, z, x, 3, z);
        }
        for (int[] t : new int[][] {{-23, 51}, {-34, 76}, {32, 43}, {34, 89}, {-19, 112}, {29, 112}}) {
            // Recomputes the ridge formula so each tree stands at the ground height planned for
            // its column.
            int y = (int) Math.round(1.7 * Math.sin(t[0] * 0.10) * Math.sin((t[1] - 40) * 0.065));
            // Each tree's seed comes from its coordinates, so the same spot always gives the same
            // tree.
            Trees.place(plan, new BlockPos(ox + t[0], FLOOR + y, oz + t[1]), false, t[0] * 31 + t[1]);
        }
        // Added after the paths and trees, so its blocks replace theirs where they overlap.
        Courtyard.add(plan, ox, oz);
        floor(-5, 101, 1, 102, net.minecraft.world.level.block.Blocks.f_152481_); air(-5, 1, 101, 1, 2, 102);
        room(-6, 103, -4, 112, 2, net.minecraft.world.level.block.Blocks.f_50069_, net.minecraft.world.level.block.Blocks.f_50069_, net.minecraft.world.level.block.Blocks.f_50069_);
        air(-5, 1, 103, -5, 2, 111); air(-4, 1, 111, -4, 2, 111);
        // The final pad at z 117 with two full-strength lights; SCAN_WORLD is excluded from
        // build's exit tail.
        floor(-1, 117, 1, 117, net.minecraft.world.level.block.Blocks.f_50387_); air(-1, 1, 117, 1, 2, 117);
        for (int x : new int[] {-1, 1}) put(x, 1, 117, net.minecraft.world.level.block.Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 15));
    }

    private void field(Stage s) {
        // Two layers below the grass floor across the whole field.
        fill(-46, -2, -12, 46, -1, 70, net.minecraft.world.level.block.Blocks.f_50493_);
        floor(-46, -12, 46, 70, net.minecraft.world.level.block.Blocks.f_50440_);
        boolean arrival = s.layout.equals("arrival"), forest = s.layout.equals("forest"), land = s.layout.equals("terrain");
        if (land) {
            // A raised hill with a tunnel carved through its front part.
            fill(-16, -8, 15, 16, -6, 59, net.minecraft.world.level.block.Blocks.f_50069_);
            for (int x = -15; x <= 15; x++) for (int z = 16; z <= 58; z++) {
                // Height rises 3 per z from z 16 and falls 2 per z toward z 59, capped at 22. z 20
                // gives 12, z 40 hits the cap, z 55 gives 8.
                int h = Math.min(22, Math.min((z - 16) * 3, (59 - z) * 2));
                // Full height for |x| up to 11, then a linear taper: x 14 gives 0.4.
                double lateral = Math.abs(x) <= 11 ? 1 : (16 - Math.abs(x)) / 5.0;
                // Truncation: z 20, x 14 gives 12 × 0.4 = 4.8, so 4.
                int y = (int) (h * lateral);
                if (y > 0) {
                    // Layers below the top: base up to y - 3, two middle layers, and the grass
                    // block at y.
                    fill(x, -5, z, x, y - 3, z, net.minecraft.world.level.block.Blocks.f_50069_);
                    fill(x, y - 2, z, x, y - 1, z, net.minecraft.world.level.block.Blocks.f_50493_); put(x, y, z, net.minecraft.world.level.block.Blocks.f_50440_);
                }
            }
            for (int z = 17; z <= 35; z++) {
                // Tunnel radius: up to z 25 it is 2.1 + 8 × 0.98 = 9.94; z 29 gives 6.02; from z
                // 34 it is fixed at 2.0.
                double deepen = Math.max(0, z - 25);
                double radius = deepen <= 8 ? 2.1 + (8 - deepen) * 0.98 : 2.0;
                for (int x = -11; x <= 11; x++) for (int y = -5; y <= 19; y++) {
                    // A circle centred at y 7 is carved in each z slice, writing the block air()
                    // uses.
                    if (x * x + (y - 7) * (y - 7) < radius * radius) put(x, y, z, net.minecraft.world.level.block.Blocks.f_50016_);
                }
            }
        } else if (arrival || forest) {
            // Four mounds; the two large ones swap heights between arrival and forest.
            mound(-34, 36, 14, 18, arrival ? 6 : 8);
            mound(35, 43, 14, 20, arrival ? 8 : 6);
            mound(-29, -5, 16, 8, 4);
            mound(32, 65, 13, 7, 3);
        } else { mound(-35, 65, 12, 6, 2); mound(32, 67, 12, 4, 2); }
        if (forest) {
            // Elliptical pond with a shallow rim.
            for (int x = -33; x <= 33; x++) {
                for (int z = 47; z <= 55; z++) {
                    // An ellipse centred at z 51 with semi-axes 33 (1089 is 33 squared) in x and 5
                    // in z.
                    double wetness = x * x / 1089.0 + Math.pow((z - 51) / 5.0, 2);
                    if (wetness >= 1) continue;
                    fill(x, -4, z, x, -3, z, net.minecraft.world.level.block.Blocks.f_50069_);
                    fill(x, -2, z, x, -1, z, net.minecraft.world.level.block.Blocks.f_49990_); air(x, 0, z, x, 12, z);
                    // Cells where wetness exceeds 0.72 form the rim and replace the two top
                    // layers.
                    if (wetness > 0.72) { put(x, -2, z, net.minecraft.world.level.block.Blocks.f_50493_); put(x, -1, z, net.minecraft.world.level.block.Blocks.f_49992_); }
                }
            }
        }
        // One seeded source serves both the grass scatter and the trees, so the trees depend on
        // the scatter's 1000 draws; changing that count moves every tree.
        Random r = new Random(413L);
        for (int i = 0; i < 1000; i++) {
            int x = r.nextInt(91) - 45, z = r.nextInt(81) - 11;
            // Skips the central lane and, for terrain, the tunnel mouth.
            if (Math.abs(x) < 3 || (land && Math.abs(x) < 12 && z >= 16 && z <= 36)) continue;
            // grassHeight returns -1 over carved or pond columns, so nothing is placed there.
            int y = grassHeight(x, z);
            if (y >= 0) put(x, y + 1, z, i % 29 == 0 ? net.minecraft.world.level.block.Blocks.f_50111_ : i % 43 == 0 ? net.minecraft.world.level.block.Blocks.f_50112_ : net.minecraft.world.level.block.Blocks.f_50034_);
        }
        if (forest || land || arrival) {
            for (int i = 0; i < (forest ? 42 : 14); i++) {
                // Even indices go left and odd ones right, x magnitude 9 to 38 and z -4 to 63.
                int x = (i % 2 == 0 ? -1 : 1) * (9 + r.nextInt(30)), z = -4 + r.nextInt(68);
                // Terrain keeps its hill clear; forest keeps two patches clear.
                if (land && Math.abs(x) < 28 && z > 7 && z < 48) continue;
                if (forest && (Math.abs(x + 15) < 6 && Math.abs(z - 25) < 8 || Math.abs(x - 18) < 6 && Math.abs(z - 38) < 8)) continue;
                int y = grassHeight(x, z);
                // Trees sit on the highest planned grass, alternate their boolean flag by index,
                // and take the index as seed.
                if (y >= 0) Trees.place(plan, new BlockPos(ox + x, FLOOR + y, oz + z), i % 2 == 0, i);
            }
        }
        if (land) {
            for (int side : new int[] {-12, 12}) {
                // Two trees on the hill at x ±12, z 43, built from the column's grass height.
                int lz = 43, ly = grassHeight(side, lz);
                fill(side, ly + 1, lz, side, ly + 4, lz, net.minecraft.world.level.block.Blocks.f_271170_);
                for (int lx = -2; lx <= 2; lx++) for (int zz = -2; zz <= 2; zz++)
                    for (int y = ly + 4; y <= ly + 5; y++) persistentLeaf(side + lx, y, lz + zz, net.minecraft.world.level.block.Blocks.f_271115_);
            }
        }
    }

    /**
     * An elliptic dome: height times (1 - x²/ex² - z²/ez²), rounded.
     */
    private void mound(int cx, int cz, int ex, int ez, int height) {
        for (int x = -ex; x <= ex; x++) for (int z = -ez; z <= ez; z++) {
            // height 6, ex 14, ez 18 at x 7, z 0 gives 6 × 0.75 = 4.5, rounded to 5.
            int y = (int) Math.round(height * (1 - x * x / (double) (ex * ex) - z * z / (double) (ez * ez)));
            // Fills from y 0, replacing the field floor there, then tops the column with grass at
            // the dome height.
            if (y > 0) { fill(cx+x,0,cz+z,cx+x,y-1,cz+z,net.minecraft.world.level.block.Blocks.f_50493_); put(cx+x,y,cz+z,net.minecraft.world.level.block.Blocks.f_50440_); }
        }
    }
    /** Highest planned grass height at a column, or -1. */
    private int grassHeight(int x, int z) {
        // Scans down from y 25 and returns the first grass it meets, so higher grass wins; only
        // planned positions count, and anything above the grass is ignored.
        for (int y = 25; y >= 0; y--) {
            BlockState s = plan.get(new BlockPos(ox+x,FLOOR+y,oz+z));
            if (s != null && s.m_60713_(net.minecraft.world.level.block.Blocks.f_50440_)) return y;
        }
        return -1;
    }

    private void house(Stage s) {
        if (s.layout.equals("portraits")) { portraitHouse(); return; }
        if (s.layout.equals("night") || s.layout.equals("black_house")) { darkHouse(s); return; }
        // The big house: a room 10 high with upper floors at y 6 along both sides and the back.
        int end = exitZ(s); room(-20, -4, 20, end, 10, net.minecraft.world.level.block.Blocks.f_50705_, net.minecraft.world.level.block.Blocks.f_50333_, net.minecraft.world.level.block.Blocks.f_50472_);
        floorAt(-19,6,-3,-6,end-1,net.minecraft.world.level.block.Blocks.f_50705_); floorAt(6,6,-3,19,end-1,net.minecraft.world.level.block.Blocks.f_50705_);
        floorAt(-5,6,30,5,end-1,net.minecraft.world.level.block.Blocks.f_50705_);
        // Partitions at z 13, 31 and 46, each with a central doorway and two side doorways, plus
        // openings on the upper storey.
        for (int z: new int[] {13,31,46}) { fill(-19,1,z,19,5,z,net.minecraft.world.level.block.Blocks.f_50333_); air(-3,1,z,3,3,z); for (int col:new int[]{-13,13}) { air(col-1,1,z,col+1,3,z); fill(col-1,7,z,col+1,9,z, net.minecraft.world.level.block.Blocks.f_50016_); } }
        for (int side:new int[]{-1,1}) for (int z:new int[]{1,13,31,46,56}) { fill(side*6,1,z,side*6,10,z,net.minecraft.world.level.block.Blocks.f_50283_); fill(side*19,1,z,side*19,10,z,net.minecraft.world.level.block.Blocks.f_50283_); fill(side<0?-19:6,4,z,side<0?-6:19,4,z,net.minecraft.world.level.block.Blocks.f_50650_); }
        for (int side:new int[]{-1,1}) { fill(side*6,7,-3,side*6,7,29,net.minecraft.world.level.block.Blocks.f_50483_);
            for (int z:new int[]{4,21,39,51}) fill(side*20,2,z,side*20,4,z+4,net.minecraft.world.level.block.Blocks.f_50185_); }
        // Six stair steps from y 1 at z 5 to y 6 at z 10, under a cleared stairwell.
        for (int y=0;y<6;y++) for (int x=12;x<=14;x++) put(x,1+y,5+y,net.minecraft.world.level.block.Blocks.f_50373_.m_49966_().m_61124_(StairBlock.f_56841_,Direction.SOUTH));
        // The stairwell cut in the upper floor, and a landing at z 11 to 12.
        air(11,6,4,15,6,9); air(11,7,4,15,9,10); floorAt(11,6,11,15,12,net.minecraft.world.level.block.Blocks.f_50705_);
        table(-15,5,-9,7); chair(-16,6,Direction.EAST); chair(-8,6,Direction.WEST); chair(-12,3,Direction.SOUTH); chair(-12,9,Direction.NORTH);
        sofa(8,19,5); sofa(-16,36,5); bed(13,37,1); bed(-13,38,7); fill(17,1,20,18,1,29,net.minecraft.world.level.block.Blocks.f_50472_); put(17,1,24,net.minecraft.world.level.block.Blocks.f_50094_); put(17,1,26,net.minecraft.world.level.block.Blocks.f_50256_);
        floor(8,23,15,28,net.minecraft.world.level.block.Blocks.f_50101_);
        floor(-18,15,-8,28,net.minecraft.world.level.block.Blocks.f_50387_);
        floor(-17,17,-9,18,net.minecraft.world.level.block.Blocks.f_50499_);
        floor(-17,25,-9,26,net.minecraft.world.level.block.Blocks.f_50499_);
        fill(-18,4,15,-7,4,29,net.minecraft.world.level.block.Blocks.f_50472_); fill(-18,1,16,-18,1,27,net.minecraft.world.level.block.Blocks.f_50403_); put(-17,1,22,net.minecraft.world.level.block.Blocks.f_50256_);
        fill(-18,1,34,-17,3,35,net.minecraft.world.level.block.Blocks.f_50078_); fill(-18,1,40,-17,3,41,net.minecraft.world.level.block.Blocks.f_50078_);
        fill(-18,1,36,-18,3,39,net.minecraft.world.level.block.Blocks.f_49999_); fill(-18,2,37,-17,2,38,net.minecraft.world.level.block.Blocks.f_50398_); put(-17,3,38,net.minecraft.world.level.block.Blocks.f_50276_);
        fill(7,1,49,11,4,51,net.minecraft.world.level.block.Blocks.f_50745_); air(8,1,49,10,3,50); door(9,48,net.minecraft.world.level.block.Blocks.f_50488_);
        for (int z : new int[]{2,24,42,53}) { plant(-18,z); plant(18,z); put(0,5,z,net.minecraft.world.level.block.Blocks.f_152480_); put(-11,9,z,net.minecraft.world.level.block.Blocks.f_152480_); put(11,9,z,net.minecraft.world.level.block.Blocks.f_152480_); prop(-19,3,z+1,com.evtenia.twodoors.Doors.PORTRAIT.get(),Direction.EAST); }
        // The entry passage runs from z -4 to 8 and ends the house layout.
        entryPassage(8, net.minecraft.world.level.block.Blocks.f_50283_);
    }

    private void darkHouse(Stage s) {
        if (s == Stage.BLACK_HOUSE) { suitHouse(); return; }
        // Night and the other dark layouts share one plan; night swaps the wall block and omits
        // the ceiling lights.
        boolean night = s.layout.equals("night"); int end = exitZ(s);
        Block wall = night ? net.minecraft.world.level.block.Blocks.f_50498_ : net.minecraft.world.level.block.Blocks.f_50333_;
        room(-15,-4,15,end,4,net.minecraft.world.level.block.Blocks.f_50705_,wall,net.minecraft.world.level.block.Blocks.f_50472_);
        // Cross walls at z 10, 23 and 36; the z 23 wall's doorway shifts to x 3.
        for (int z:new int[]{10,23,36}) { fill(-14,1,z,14,4,z,wall); int g=z==23?3:0; air(g-1,1,z,g+1,2,z); air(-10,1,z,-8,2,z); }
        // Corridor walls at x ±4 with four doorways each.
        for (int side:new int[]{-1,1}) { fill(side*4,1,-3,side*4,4,end-1,wall); for (int z:new int[]{6,18,31,43}) air(side*4,1,z-1,side*4,2,z+1); }
        for (int z:new int[]{4,17,30,43}) { chair(-10,z,Direction.EAST); table(8,z,11,z+2); plant(-13,z+2); fill(-15,2,z,-15,3,z+2,night?net.minecraft.world.level.block.Blocks.f_50213_:net.minecraft.world.level.block.Blocks.f_50215_); if(!night) put(0,5,z,net.minecraft.world.level.block.Blocks.f_50174_); }
        entryPassage(8, wall);
    }

    /** A solid block with a winding passage carved through it. */
    private void suitHouse() {
        // A solid block 4 high over a floor, out of which the route is carved.
        floor(-12,-4,12,48,net.minecraft.world.level.block.Blocks.f_50705_); fill(-12,1,-4,12,4,48,net.minecraft.world.level.block.Blocks.f_50714_);
        // The route winds from the entrance at z -3 to the back exit at z 48, one carve at a time.
        air(0,1,-3,0,2,6); air(-4,1,7,4,3,13); chair(4,10,Direction.WEST);
        air(5,1,10,9,3,13); air(7,1,14,9,3,24); air(0,1,22,9,3,24); air(0,1,25,2,3,31);
        air(-3,1,32,8,3,35); air(5,1,36,7,2,40); air(-3,1,41,8,3,46); air(0,1,47,0,2,48);
        put(1,3,34,net.minecraft.world.level.block.Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_,7));
        put(7,2,41,net.minecraft.world.level.block.Blocks.f_50082_.m_49966_().m_61124_(WallTorchBlock.f_58119_,Direction.SOUTH));
        put(3,3,44,net.minecraft.world.level.block.Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_,10)); fill(2,1,42,4,1,42,net.minecraft.world.level.block.Blocks.f_50284_); fill(2,2,43,4,2,43,net.minecraft.world.level.block.Blocks.f_50284_);
        put(0,2,1,net.minecraft.world.level.block.Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_,8));
    }

    private void entryPassage(int end, Block barrier) {
        // Walls at x ±2 and a roof at y 5 from z -4 to end, with a 3-wide interior carved through
        // to end + 1.
        fill(-2,1,-4,-2,4,end,barrier); fill(2,1,-4,2,4,end,barrier); fill(-2,5,-4,2,5,end,barrier); air(-1,1,-3,1,3,end+1);
        // Side openings at z 4 to 6 and a lamp in the roof near the end.
        air(-2,1,4,-2,3,6); air(2,1,4,2,3,6); lamp(0,5,end-1);
    }

    private void portraitHouse() {
        // Lawn grounds 121 by 129 around the house, with a base under them.
        fill(-60,-3,-24,60,-1,104,net.minecraft.world.level.block.Blocks.f_50493_); floor(-60,-24,60,104,net.minecraft.world.level.block.Blocks.f_50440_);
        room(-12,-4,12,38,3,net.minecraft.world.level.block.Blocks.f_50705_,net.minecraft.world.level.block.Blocks.f_50472_,net.minecraft.world.level.block.Blocks.f_50472_);
        air(-1,1,-4,1,2,-4);
        // Two small enclosures per side at z 12 and 24, with furniture at x -11 or 8.
        for (int z:new int[]{12,24}) for (int side:new int[]{-1,1}) { int x=side<0?-5:5; fill(x-1,1,z,x-1,2,z+4,net.minecraft.world.level.block.Blocks.f_50714_); fill(x+1,1,z,x+1,2,z+4,net.minecraft.world.level.block.Blocks.f_50714_); fill(x-1,1,z+4,x+1,2,z+4,net.minecraft.world.level.block.Blocks.f_50714_); int px=side<0?-11:8; fill(px,1,z+1,px+3,1,z+3,net.minecraft.world.level.block.Blocks.f_50228_); put(px+1,2,z+2,net.minecraft.world.level.block.Blocks.f_50301_); put(px+2,2,z+2,net.minecraft.world.level.block.Blocks.f_152544_); }
        for (int z:new int[]{5,17,29}) { put(0,4,z,net.minecraft.world.level.block.Blocks.f_50386_); put(1,4,z,net.minecraft.world.level.block.Blocks.f_50386_); for (int side:new int[]{-1,1}) fill(side*12,2,z-1,side*12,3,z+4,net.minecraft.world.level.block.Blocks.f_50185_); }
        fill(-2,1,32,2,1,34,net.minecraft.world.level.block.Blocks.f_50472_); air(12,1,31,12,2,32); air(-1,1,38,1,2,38);
        // Grass appears where floorMod(37x + 17z, 11) < 3, about 3 cells in 11, only outside the
        // house zone. x 0, z 44 gives 748 mod 11 = 0, so it is placed.
        for (int x=-58; x<=58; x++) for (int z=-22; z<=102; z++) {
            // Sparse grass everywhere outside the house.
            if ((Math.abs(x) > 13 || z > 39 || z < -5) && Math.floorMod(x * 37 + z * 17, 11) < 3) {
                put(x, 1, z, net.minecraft.world.level.block.Blocks.f_50034_);
            }
        }
    }

    private void end() {
        // Elliptical island.
        for (int x=-36; x<=36; x++) for (int z=-12; z<=42; z++) {
            // islandCenter shifts the ellipse so it centres on z 15.
            int islandCenter = z - 15;
            // Semi-axes 36 (1296 is 36 squared) in x and 30 in z; each inside column is filled
            // from y -4 to 0.
            if (x * x / 1296.0 + Math.pow(islandCenter / 30.0, 2) < 1) {
                fill(x, -4, z, x, 0, z, net.minecraft.world.level.block.Blocks.f_50259_);
            }
        }
        // The entrance block, with a carved stair rising from z 3 to 6.
        fill(-4,1,-4,4,5,6,net.minecraft.world.level.block.Blocks.f_50259_); air(-1,1,-3,1,3,2);
        for (int y=0;y<4;y++) { fill(-1,1,3+y,1,1+y,3+y,net.minecraft.world.level.block.Blocks.f_50259_); air(-1,2+y,3+y,1,4+y,3+y); }
        fill(-4,0,7,4,4,9,net.minecraft.world.level.block.Blocks.f_50259_); air(-1,5,7,1,7,9);
        for(int y=0;y<4;y++) fill(-4,0,10+y,4,3-y,10+y,net.minecraft.world.level.block.Blocks.f_50259_);
        for (int side : new int[]{-1,1}) {
            for (int x=12; x<=31; x++) for (int z=8; z<=36; z++) {
                // Low bumps at x ±23, z 25, at most 3 high, truncated toward zero.
                int height = (int) (3 * (1 - Math.pow((x - 23) / 12.0, 2) - Math.pow((z - 25) / 16.0, 2)));
                if (height > 0) fill(side*x, 1, z, side*x, height, z, net.minecraft.world.level.block.Blocks.f_50259_);
            }
        }
        // Four pillars 5 by 5 rising to y 23.
        for(int x:new int[]{-26,26}) for(int z:new int[]{4,30}) fill(x-2,1,z-2,x+2,23,z+2,net.minecraft.world.level.block.Blocks.f_50080_);
        disk(0,0,21,5,net.minecraft.world.level.block.Blocks.f_50752_);disk(0,1,21,4,net.minecraft.world.level.block.Blocks.f_50752_);disk(0,1,21,3,com.evtenia.twodoors.Doors.STARFIELD_SURFACE.get());
        fill(0,2,21,0,5,21,net.minecraft.world.level.block.Blocks.f_50752_);put(-1,4,21,net.minecraft.world.level.block.Blocks.f_50081_);put(1,4,21,net.minecraft.world.level.block.Blocks.f_50081_);put(0,4,20,net.minecraft.world.level.block.Blocks.f_50081_);put(0,4,22,net.minecraft.world.level.block.Blocks.f_50081_);
        // END_ISLAND's exit is at x 6, z 21, so build's exit tail later carves around this teal
        // door and puts the exit door here instead.
        door(6,21,com.evtenia.twodoors.Doors.TEAL_DOOR.get());
        door(-6,21,com.evtenia.twodoors.Doors.RED_DOOR.get());
    }

    private void village(Stage s) {
        if (s == Stage.BACKROOM_VILLAGE) { backroomVillage(); return; }
        boolean blood = s.layout.equals("blood");
        if (blood) { fill(-45,-2,-10,45,-1,72,net.minecraft.world.level.block.Blocks.f_50493_); floor(-45,-10,45,72,net.minecraft.world.level.block.Blocks.f_50440_); }
        floor(-2,-9,2,71, blood ? net.minecraft.world.level.block.Blocks.f_152481_ : net.minecraft.world.level.block.Blocks.f_50742_);
        for (int z : new int[]{12,44}) for (int side : new int[]{-1,1}) {
            // Houses at x ±28 on z 12 and 44, each linked to the road by a path at z - 9 to z - 7.
            int x = side * 28;
            smallHouse(x,z,blood); floor(Math.min(0,x),z-9,Math.max(0,x),z-7,blood?net.minecraft.world.level.block.Blocks.f_152481_:net.minecraft.world.level.block.Blocks.f_50742_);
        }
        if (blood) {
            // Post pairs every 10 blocks from z 2, each with a hanging lantern.
            for (int section=2; section < 68; section += 10) for (int side : new int[]{-1,1}) {
                fill(side*6,1,section,side*6,4,section,net.minecraft.world.level.block.Blocks.f_50132_);
                put(side*6,4,section+1,net.minecraft.world.level.block.Blocks.f_50132_); put(side*6,3,section+1,net.minecraft.world.level.block.Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
            }
            for (int x = -43; x <= 43; x++) for (int z = -8; z < 70; z++) {
                // Grass bands at 5 < |x| < 18 follow floorMod(17x + 13z, 11) < 3; cells where x +
                // z is a multiple of 9 take the second block.
                if (Math.abs(x) > 5 && Math.abs(x) < 18 && Math.floorMod(x * 17 + z * 13, 11) < 3) {
                    put(x,1,z,Math.floorMod(x+z,9)==0?net.minecraft.world.level.block.Blocks.f_50112_:net.minecraft.world.level.block.Blocks.f_50034_);
                }
            }
            for (int side : new int[]{-1, 1}) for (int z : new int[]{18, 50}) {
                for (int x = side < 0 ? -42 : 18; x <= (side < 0 ? -18 : 42); x++) put(x, 1, z, net.minecraft.world.level.block.Blocks.f_50132_);
                for (int i = 0; i < 8; i++) put(side * 19, 1, z - i, net.minecraft.world.level.block.Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54419_, true));
            }
            // A diagonal line of 15 blocks from (-4, 17) toward (-18, 31).
            for (int i=0; i<15; i++) put(-4-i, 1, 17+i, com.evtenia.twodoors.Doors.BLOOD.get());
            // A hut with a stepped three-layer roof; the air placed after it opens its door.
            room(-24,27,-20,31,2,net.minecraft.world.level.block.Blocks.f_50742_,net.minecraft.world.level.block.Blocks.f_50742_,net.minecraft.world.level.block.Blocks.f_50742_); air(-22,1,27,-22,2,27);
            fill(-25,3,26,-19,3,32,net.minecraft.world.level.block.Blocks.f_50742_); fill(-24,4,26,-20,4,32,net.minecraft.world.level.block.Blocks.f_50742_); fill(-23,5,26,-21,5,32,net.minecraft.world.level.block.Blocks.f_50742_);
            fill(-35,1,39,-10,1,39,net.minecraft.world.level.block.Blocks.f_50132_);
            put(-17,1,28,net.minecraft.world.level.block.Blocks.f_50095_);
            // The end building at z 55 to 71, with a stair rising from y 1 at z 59 to an upper
            // floor at y 4.
            room(-5,55,5,71,7,net.minecraft.world.level.block.Blocks.f_50742_,net.minecraft.world.level.block.Blocks.f_50472_,net.minecraft.world.level.block.Blocks.f_50742_); floor(-3,53,3,54,net.minecraft.world.level.block.Blocks.f_50076_); air(-1,1,55,1,3,56);
            fill(-5,1,55,-4,4,55,net.minecraft.world.level.block.Blocks.f_50076_); fill(4,1,55,5,4,55,net.minecraft.world.level.block.Blocks.f_50076_);
            for(int y=0;y<4;y++) for(int x=-1;x<=1;x++) put(x,1+y,59+y,net.minecraft.world.level.block.Blocks.f_50270_.m_49966_().m_61124_(StairBlock.f_56841_,Direction.SOUTH));
            floorAt(-4,4,63,4,70,net.minecraft.world.level.block.Blocks.f_50742_); fill(-4,5,68,4,7,68,net.minecraft.world.level.block.Blocks.f_50472_); air(0,5,68,0,6,68);
            bed(3,65,5); put(-3,5,66,net.minecraft.world.level.block.Blocks.f_50087_); put(0,7,65,net.minecraft.world.level.block.Blocks.f_152480_); fill(-5,5,64,-5,6,66,net.minecraft.world.level.block.Blocks.f_50185_); put(-3,1,54,net.minecraft.world.level.block.Blocks.f_50681_);
        }
    }

    private void backroomVillage() {
        // One enclosure 8 high, subdivided by the fills that follow into halls with carved gaps.
        room(-22,-3,22,68,8,net.minecraft.world.level.block.Blocks.f_50742_,net.minecraft.world.level.block.Blocks.f_50471_,net.minecraft.world.level.block.Blocks.f_50387_);
        fill(-21,1,-2,-8,8,9,net.minecraft.world.level.block.Blocks.f_50471_); fill(8,1,-2,21,8,5,net.minecraft.world.level.block.Blocks.f_50471_);
        fill(-21,1,10,21,8,10,net.minecraft.world.level.block.Blocks.f_50471_); air(2,1,10,6,5,10);
        fill(-21,1,28,21,8,28,net.minecraft.world.level.block.Blocks.f_50471_); air(-9,1,28,-5,5,28);
        fill(-3,1,29,-3,8,43,net.minecraft.world.level.block.Blocks.f_50471_);
        fill(-21,1,44,21,8,44,net.minecraft.world.level.block.Blocks.f_50471_); air(-9,1,44,-5,5,44);
        fill(-21,1,58,21,8,58,net.minecraft.world.level.block.Blocks.f_50471_); air(4,1,58,8,5,58);
        fill(-21,1,59,-7,8,67,net.minecraft.world.level.block.Blocks.f_50471_); fill(13,1,59,21,8,67,net.minecraft.world.level.block.Blocks.f_50471_);
        fill(-7,7,-2,21,8,9,net.minecraft.world.level.block.Blocks.f_50387_); fill(-21,7,29,-4,8,43,net.minecraft.world.level.block.Blocks.f_50387_);
        fill(-21,7,45,21,8,67,net.minecraft.world.level.block.Blocks.f_50387_); fill(-2,1,11,-1,6,13,net.minecraft.world.level.block.Blocks.f_50471_);
        fill(-21,1,24,-15,6,27,net.minecraft.world.level.block.Blocks.f_50471_); fill(-2,1,23,3,8,27,net.minecraft.world.level.block.Blocks.f_50471_);
        fill(-21,1,46,-17,6,57,net.minecraft.world.level.block.Blocks.f_50471_); fill(1,1,45,3,6,51,net.minecraft.world.level.block.Blocks.f_50471_);
        fill(4,1,48,6,6,49,net.minecraft.world.level.block.Blocks.f_50471_); fill(17,1,45,21,6,57,net.minecraft.world.level.block.Blocks.f_50471_);
        // A small furnished room inside the halls.
        room(3,28,21,44,5,net.minecraft.world.level.block.Blocks.f_50652_,net.minecraft.world.level.block.Blocks.f_50705_,net.minecraft.world.level.block.Blocks.f_50652_);
        // Corner columns, then a low course along both long walls.
        for (int x : new int[]{3,21}) for (int z : new int[]{28,44}) fill(x,1,z,x,5,z,net.minecraft.world.level.block.Blocks.f_49999_);
        fill(3,1,28,21,1,28,net.minecraft.world.level.block.Blocks.f_50652_); fill(3,1,44,21,1,44,net.minecraft.world.level.block.Blocks.f_50652_);
        door(13,1,28,net.minecraft.world.level.block.Blocks.f_50154_,Direction.SOUTH);
        fill(11,1,29,11,5,39,net.minecraft.world.level.block.Blocks.f_50705_); air(11,1,35,11,2,36);
        fill(12,1,38,17,4,38,net.minecraft.world.level.block.Blocks.f_50705_); air(16,1,38,17,2,38);
        fill(18,4,29,20,5,34,net.minecraft.world.level.block.Blocks.f_50705_);
        air(3,1,40,3,2,41); door(3,1,40,net.minecraft.world.level.block.Blocks.f_50154_,Direction.EAST);
        fill(15,3,28,17,3,28,net.minecraft.world.level.block.Blocks.f_50185_);
        put(19,1,31,net.minecraft.world.level.block.Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_,Direction.WEST));
        for (int[] p : new int[][]{{12,3,31},{10,3,35},{18,3,41}}) put(p[0],p[1],p[2],net.minecraft.world.level.block.Blocks.f_50081_);
        fill(7,1,54,10,1,55,net.minecraft.world.level.block.Blocks.f_50299_);
        fill(-14,1,48,-12,6,56,net.minecraft.world.level.block.Blocks.f_50471_); fill(-11,1,54,-5,6,56,net.minecraft.world.level.block.Blocks.f_50471_);
        // Each lamp gets a block directly beneath it, one layer down.
        for (int[] lamp : new int[][]{{0,7,3},{4,7,8},{-8,9,15},{3,9,21},{13,9,24},{-14,7,30},{-7,7,40},{-7,7,47},{10,7,51},{6,7,61},{0,7,66}}) {
            put(lamp[0],lamp[1],lamp[2],net.minecraft.world.level.block.Blocks.f_50386_); put(lamp[0],lamp[1]-1,lamp[2],net.minecraft.world.level.block.Blocks.f_50058_);
        }
    }

    private void smallHouse(int cx, int cz, boolean modern) {
        // The modern house is larger: half-width 8 and depth 7 against 6 and 6.
        int half = modern ? 8 : 6, d = modern ? 7 : 6;
        Block wall = modern ? net.minecraft.world.level.block.Blocks.f_50742_ : net.minecraft.world.level.block.Blocks.f_50705_, roof = modern ? net.minecraft.world.level.block.Blocks.f_50472_ : net.minecraft.world.level.block.Blocks.f_50705_;
        room(cx-half,cz-d,cx+half,cz+d,5,modern?net.minecraft.world.level.block.Blocks.f_50742_:net.minecraft.world.level.block.Blocks.f_50652_,wall,modern?net.minecraft.world.level.block.Blocks.f_50742_:net.minecraft.world.level.block.Blocks.f_50652_);
        if (!modern) {
            fill(cx-half,1,cz-d,cx+half,1,cz-d,net.minecraft.world.level.block.Blocks.f_50652_); fill(cx-half,1,cz+d,cx+half,1,cz+d,net.minecraft.world.level.block.Blocks.f_50652_); fill(cx-half,1,cz-d,cx-half,1,cz+d,net.minecraft.world.level.block.Blocks.f_50652_); fill(cx+half,1,cz-d,cx+half,1,cz+d,net.minecraft.world.level.block.Blocks.f_50652_);
            for(int side:new int[]{-half,half}) for(int z:new int[]{-d,d}) fill(cx+side,2,cz+z,cx+side,5,cz+z,net.minecraft.world.level.block.Blocks.f_49999_);
        }
        air(cx-1,1,cz-d,cx+1,3,cz-d); fill(cx-half,2,cz-2,cx-half,3,cz+2,net.minecraft.world.level.block.Blocks.f_50185_); fill(cx+half,2,cz-2,cx+half,3,cz+2,net.minecraft.world.level.block.Blocks.f_50185_);
        // Four roof layers, each one higher and narrowing by 2 on both x sides.
        for(int y=0;y<4;y++) fill(cx-half-1+y*2,6+y,cz-d-1,cx+half+1-y*2,6+y,cz+d+1, roof);
        table(cx-4,cz+1,cx-2,cz+2); chair(cx-5,cz+1,Direction.EAST); bed(cx+half-2,cz+2,1); put(cx+half-1,1,cz-d+2,net.minecraft.world.level.block.Blocks.f_50087_); put(cx-half+1,1,cz-d+2,net.minecraft.world.level.block.Blocks.f_50094_);
        if (modern) {
            floor(cx-3,cz-d-2,cx+3,cz-d-1,net.minecraft.world.level.block.Blocks.f_50076_); put(cx-3,3,cz-d-1,net.minecraft.world.level.block.Blocks.f_50681_);
            fill(cx-3,1,cz-d,cx-2,5,cz-d,net.minecraft.world.level.block.Blocks.f_50076_); fill(cx+2,1,cz-d,cx+3,5,cz-d,net.minecraft.world.level.block.Blocks.f_50076_);
            for(int side:new int[]{-half,half}) for(int z:new int[]{-d,d}) fill(cx+side,1,cz+z,cx+side,5,cz+z,net.minecraft.world.level.block.Blocks.f_50472_);
            door(cx,1,cz-d,net.minecraft.world.level.block.Blocks.f_50488_,Direction.SOUTH);
            // Stair edges along both roof slopes face EAST and WEST.
            for(int y=0;y<4;y++) for(int z=-d-1;z<=d+1;z++) { put(cx-half-1+y*2,6+y,cz+z,net.minecraft.world.level.block.Blocks.f_50637_.m_49966_().m_61124_(StairBlock.f_56841_,Direction.EAST)); put(cx+half+1-y*2,6+y,cz+z,net.minecraft.world.level.block.Blocks.f_50637_.m_49966_().m_61124_(StairBlock.f_56841_,Direction.WEST)); }
            fill(cx-2,1,cz-2,cx+2,3,cz-2,net.minecraft.world.level.block.Blocks.f_50472_); air(cx-1,1,cz-2,cx,2,cz-2);
            put(cx+half-2,1,cz-3,net.minecraft.world.level.block.Blocks.f_50322_);
        } else { put(cx,4,cz,net.minecraft.world.level.block.Blocks.f_50081_); fill(cx-2,1,cz-3,cx-2,3,cz+3,net.minecraft.world.level.block.Blocks.f_50705_); air(cx-2,1,cz,cx-2,2,cz); }
    }

    private void carnival() {
        // One floor under the whole fair, from x -44 to 44 and z -12 to 100.
        floor(-44,-12,44,100,net.minecraft.world.level.block.Blocks.f_50440_);
        // Fenced perimeter.
        fill(-42,1,-10,-42,3,98,net.minecraft.world.level.block.Blocks.f_50483_); fill(42,1,-10,42,3,98,net.minecraft.world.level.block.Blocks.f_50483_);
        // The fence's two cross runs close the perimeter.
        fill(-42,1,-10,42,3,-10,net.minecraft.world.level.block.Blocks.f_50483_); fill(-42,1,98,42,3,98,net.minecraft.world.level.block.Blocks.f_50483_);
        // Striped-roof stall.
        for (int x : new int[]{-30,-8}) for (int z : new int[]{4,16}) fill(x,1,z,x,6,z,net.minecraft.world.level.block.Blocks.f_50132_);
        // Stripes alternate every 2 blocks by floorMod(x, 4) < 2.
        for (int x=-31; x<=-7; x++) fill(x,7,3,x,7,17,(Math.floorMod(x,4)<2?net.minecraft.world.level.block.Blocks.f_50108_:net.minecraft.world.level.block.Blocks.f_50041_));
        fill(-29,1,5,-9,1,6,net.minecraft.world.level.block.Blocks.f_50656_); fill(-29,2,5,-9,2,6,net.minecraft.world.level.block.Blocks.f_50398_);
        for (int x=-27; x<=-9; x+=3) { put(x,2,6,net.minecraft.world.level.block.Blocks.f_50716_); put(x,3,15,net.minecraft.world.level.block.Blocks.f_50087_); put(x,6,4,net.minecraft.world.level.block.Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true)); }
        fill(-29,2,15,-9,2,15,net.minecraft.world.level.block.Blocks.f_50705_);
        for(int z:new int[]{21,27,78,87}) { put(-3,0,z,net.minecraft.world.level.block.Blocks.f_152481_); put(2,0,z+1,net.minecraft.world.level.block.Blocks.f_50546_); }
        put(-27,1,13,net.minecraft.world.level.block.Blocks.f_50087_); put(-17,1,13,net.minecraft.world.level.block.Blocks.f_50087_); put(-10,1,13,net.minecraft.world.level.block.Blocks.f_50087_);
        for (int x=-27; x<=-9; x+=6) put(x,6,10,net.minecraft.world.level.block.Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        disk(13,0,20,9,net.minecraft.world.level.block.Blocks.f_50300_);
        // Tent with a stepped striped roof and inner partitions.
        room(-18,31,18,70,4,net.minecraft.world.level.block.Blocks.f_50108_,net.minecraft.world.level.block.Blocks.f_50656_,net.minecraft.world.level.block.Blocks.f_50656_);
        // A striped front wall at z 30, with the entrance carved through it next.
        for (int x=-20; x<=20; x++) fill(x,1,30,x,7,30,Math.floorMod(x,4)<2?net.minecraft.world.level.block.Blocks.f_50108_:net.minecraft.world.level.block.Blocks.f_50041_);
        air(-2,1,30,2,4,31);
        // Nine roof layers, each rising 1 and narrowing 2 in x and 1 in z per side.
        for(int i=0;i<9;i++) fill(-21+i*2,7+i,29+i,21-i*2,7+i,72-i,i%2==0?net.minecraft.world.level.block.Blocks.f_50108_:net.minecraft.world.level.block.Blocks.f_50041_);
        // Three partition walls at z 40, 50 and 60 with doorways alternating at x -10 and 10; the
        // first two get booths.
        for(int f=0;f<3;f++){int z=40+f*10;fill(-17,1,z,17,4,z,net.minecraft.world.level.block.Blocks.f_50656_);int gap=f%2==0?-10:10;air(gap-1,1,z,gap+1,3,z); if(f<2)for(int x:new int[]{-14,-6,2,10}){fill(x,1,z-3,x,4,z-1,net.minecraft.world.level.block.Blocks.f_50656_);fill(x+1,1,z-3,x+2,3,z-3,net.minecraft.world.level.block.Blocks.f_50208_);fill(x+1,1,z-2,x+2,3,z-2,net.minecraft.world.level.block.Blocks.f_50656_);}}
        // 2x2 checkerboard floor.
        for(int x=-17;x<=17;x++)for(int z=35;z<49;z++) if(Math.floorMod(Math.floorDiv(x,2)+Math.floorDiv(z,2),2)==0) put(x,0,z,net.minecraft.world.level.block.Blocks.f_50042_);
        // Light blocks at level 11 on a grid of 4 z rows by 3 x positions.
        for(int z:new int[]{34,44,54,64})for(int x:new int[]{-12,0,12})put(x,3,z,net.minecraft.world.level.block.Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_,11));
        room(-2,70,2,96,4,net.minecraft.world.level.block.Blocks.f_50108_,net.minecraft.world.level.block.Blocks.f_50656_,net.minecraft.world.level.block.Blocks.f_50656_); air(-1,1,70,1,3,70);
        for(int z=73;z<94;z+=8) put(0,3,z,net.minecraft.world.level.block.Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_,11));
    }

    /** Floor of the final stage with its edges kept clear. */
    private void ending() {
        // The carve reaches below the floor, but the floor placed next replaces its y 0 layer,
        // leaving only the space above and below.
        air(7,-6,18,17,5,24);
        // These are the marker blocks that bounds() counts; on their own they span x -30 to 31 and
        // z -8 to 41 there.
        floor(-30,-8,30,40,net.minecraft.world.level.block.Blocks.f_50375_);
        for (int y=1; y<=14; y++) {
            // Rings of air from y 1 to 14 along z -10 and 42 and along x ±32 keep the edges clear.
            for (int x=-32; x<=32; x++) { put(x,y,-10,net.minecraft.world.level.block.Blocks.f_50016_); put(x,y,42,net.minecraft.world.level.block.Blocks.f_50016_); }
            for (int z=-9; z<42; z++) { put(-32,y,z,net.minecraft.world.level.block.Blocks.f_50016_); put(32,y,z,net.minecraft.world.level.block.Blocks.f_50016_); }
        }
        put(0,5,15,net.minecraft.world.level.block.Blocks.f_152480_);
        put(3,5,20,net.minecraft.world.level.block.Blocks.f_152480_);
    }

}
