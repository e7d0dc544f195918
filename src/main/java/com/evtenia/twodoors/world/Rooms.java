/*
 * Loads prebuilt room layouts from bundled resources, each a JSON metadata file plus a gzipped
 * binary block list, and caches every parsed room by resource name. The public helpers move a
 * room's local block positions into a party's cell and return them as placement lists. The main
 * path is plan: it copies a room's blocks into an ordered position map, applies edits for the
 * given stage, runs two shared passes (door panels, then clearing the entrance column), and emits
 * the map as placements. Later puts replace earlier ones at the same position, so the order of
 * edits decides which block ends up at a spot.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

public final class Rooms {
    /**
     * Rooms keyed by resource name. If read throws, computeIfAbsent stores nothing, so the next
     * call for that name tries the load again.
     */
    private static final Map<String, Room> CACHE = new HashMap<>();

    /**
     * Stages that have their own room resource. decorate checks this before loading, but plan and
     * exit load without checking, so they throw for stages not listed here.
     */
    public static boolean has(Stage stage) {
        return switch (stage) {
            case INFINITE_HALL, LIVING_TERRAIN, BACKROOM_VILLAGE, CHAIR_MAZE, BLACK_HOUSE, CARNIVAL,
                    PORTRAIT_HOUSE, DESERT, RED_FACE, THREE_DOORS, HIDE_ARENA, SKY_CITY, WHITE_MAZE,
                    CORRIDOR, WRONG_DOOR, CLOWN_CORRIDOR, SHADOW_CORRIDOR, FLESH_TUNNEL, HEAD_COUNTDOWN,
                    STOP_HOUSE, SUNSET_FIELD, CHASE, PINK_CAVE,
                    BLOOD_VILLAGE, LIVING_FOREST, GREEN_BABY, END_ISLAND -> true;
            default -> false;
        };
    }

    /**
     * Maps each world position back to room-local space by undoing the cell shift and the 64
     * vertical offset, then attaches any decoration tag found there. For example, with cell (100,
     * 200), a placement at (103, 66, 198) looks up local (3, 2, -2). Placements with no tag are
     * passed through unchanged.
     */
    public static List<Builder.Placement> decorate(Stage stage, Party party,
                                                   List<Builder.Placement> blocks) {
        // The input list itself is returned when there is nothing to attach. The room(stage) call
        // may trigger the first load of the resource.
        if (!has(stage) || room(stage).decorations.isEmpty()) return blocks;
        Map<BlockPos, CompoundTag> data = room(stage).decorations;
        return blocks.stream().map(p -> {
            CompoundTag tag = data.get(p.pos().m_7918_(-party.cellX(), -64, -party.cellZ()));
            return tag == null ? p : new Builder.Placement(p.pos(), p.state(), tag.m_6426_());
        }).toList();
    }

    /**
     * The exit stays in room-local coordinates. Callers needing a world position must add the cell
     * offset and 64, as plan does.
     */
    public static BlockPos exit(Stage stage) { return room(stage).exit; }

    /**
     * These are the raw local blocks of the estate room, without the cell shift and without any of
     * the additions that plan makes for BLOOD_VILLAGE.
     */
    public static List<Builder.Placement> estateBlocks() {
        return room(Stage.BLOOD_VILLAGE).blocks;
    }

    /**
     * True when the chair maze has not been built for this party, or when its recorded revision
     * equals that exact string. A built maze with any other revision, including null, gives false.
     */
    public static boolean nativeIceEntry(Party party) {
        String revision = party.mapRevisions.get(Stage.CHAIR_MAZE.id);
        return !party.built.contains(Stage.CHAIR_MAZE.id)
                || "map-r78-capture-entry:chair_maze".equals(revision);
    }

    /**
     * The plane is centred on the cell's x, sits height/2 above y 65 (height 2 gives y 66), and
     * its z offset depends on nativeIceEntry.
     */
    public static Vec3 iceEntryPlane(Party party, double height) {
        return new Vec3(party.cellX() + .5, 65 + height / 2,
                party.cellZ() + (nativeIceEntry(party) ? -1.78 : .22));
    }

    public static List<Builder.Placement> plan(Stage stage, Party party) {
        return plan(stage, party, room(stage));
    }

    /**
     * HUB matches none of plan's stage branches, so only the shared door-panel and
     * entrance-clearing passes act on the outdoor hub.
     */
    public static List<Builder.Placement> outdoorLobby(Party party) {
        return plan(Stage.HUB, party, CACHE.computeIfAbsent("outdoor_hub", Rooms::read));
    }

    /**
     * When outdoors is true it wins over the stage. Only two stages have indoor scenery; every
     * other stage gets an empty list. None of plan's passes are applied here.
     */
    public static List<Builder.Placement> scenery(Stage stage, Party party, boolean outdoors) {
        String name = outdoors ? "outdoor_hub_scenery" : switch (stage) {
            case LIVING_TERRAIN -> "living_terrain_scenery";
            case LIVING_FOREST -> "living_forest_scenery";
            default -> null;
        };
        if (name == null) return List.of();
        return CACHE.computeIfAbsent(name, Rooms::read).blocks.stream()
                .map(b -> new Builder.Placement(b.pos().m_7918_(party.cellX(), 64, party.cellZ()),
                        b.state())).toList();
    }

    /**
     * Starts from the initial hub's blocks, closes holes in the ring around it, then sets the
     * door. Because a LinkedHashMap is used, placements come out in hub order followed by newly
     * added ring positions.
     */
    public static List<Builder.Placement> compactLobby(Party party) {
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        for (Builder.Placement b : CACHE.computeIfAbsent("initial_hub", Rooms::read).blocks) {
            blocks.put(b.pos().m_7918_(party.cellX(), 64, party.cellZ()), b.state());
        }
        // Fill empty spots of the surrounding wall ring
        for (int x = -4; x <= 4; x++) for (int z = 2; z <= 10; z++) for (int y = 65; y <= 67; y++) {
            // Only perimeter columns of the x -4..4, z 2..10 rectangle pass this check. For
            // example, (0, 5) is skipped while (4, 5) and (0, 10) are kept.
            if (Math.abs(x) != 4 && z != 2 && z != 10) continue;
            BlockPos pos = new BlockPos(party.cellX() + x, y, party.cellZ() + z);
            // A position missing from the map is tested through the fallback state. Blocks the hub
            // already put in the ring that fail the test are kept. Row y 65 gets one block type;
            // rows 66 and 67 get another.
            if (blocks.getOrDefault(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_()).m_60795_()) {
                blocks.put(pos, (y == 65 ? net.minecraft.world.level.block.Blocks.f_50300_
                        : net.minecraft.world.level.block.Blocks.f_50387_).m_49966_());
            }
        }
        // This runs after the ring fill, so the door's two halves at z 2, y 65 and the position
        // above overwrite the ring there.
        putDoor(blocks, new BlockPos(party.cellX(), 65, party.cellZ() + 2),
                net.minecraft.world.level.block.Blocks.f_50485_, Direction.NORTH);
        return blocks.entrySet().stream().map(e -> new Builder.Placement(e.getKey(), e.getValue()))
                .toList();
    }

    /**
     * Shifted into the cell the same way as scenery, with no further edits.
     */
    public static List<Builder.Placement> whiteExterior(Party party) {
        return CACHE.computeIfAbsent("white_maze_scenery", Rooms::read).blocks.stream()
                .map(b -> new Builder.Placement(b.pos().m_7918_(party.cellX(), 64, party.cellZ()), b.state()))
                .toList();
    }

    /**
     * Shifted into the cell the same way as scenery, with no further edits.
     */
    public static List<Builder.Placement> scannerExit(Party party) {
        return CACHE.computeIfAbsent("scanner_exit", Rooms::read).blocks.stream()
                .map(b -> new Builder.Placement(b.pos().m_7918_(party.cellX(), 64, party.cellZ()), b.state()))
                .toList();
    }

    /**
     * Shifted into the cell the same way as scenery, with no further edits.
     */
    public static List<Builder.Placement> finalChamber(Party party) {
        return CACHE.computeIfAbsent("final_chamber", Rooms::read).blocks.stream()
                .map(b -> new Builder.Placement(b.pos().m_7918_(party.cellX(), 64, party.cellZ()), b.state()))
                .toList();
    }

    /**
     * Builds a solid block 3 wide (x -1..1), 2 deep (z -2..-1) and 4 high (y 64..67) in front of
     * the cell origin. That is 24 positions minus the 2 opening cells, giving 22 placements. Only
     * the two listed stages get it.
     */
    public static List<Builder.Placement> entranceBacking(Stage stage, Party party) {
        if (stage != Stage.CLOWN_CORRIDOR && stage != Stage.FLESH_TUNNEL) return List.of();
        List<Builder.Placement> result = new ArrayList<>();
        for (int x = -1; x <= 1; x++) for (int z = -2; z <= -1; z++) {
            // In the condition below, && binds tighter than ||, so it reads x != 0 || z != -1 ||
            // (y != 65 && y != 66).
            for (int y = 64; y <= 67; y++) {
                // Leave the two-block entrance opening free
                if (x != 0 || z != -1 || y != 65 && y != 66) {
                    result.add(new Builder.Placement(
                            new BlockPos(party.cellX() + x, y, party.cellZ() + z),
                            net.minecraft.world.level.block.Blocks.f_50069_.m_49966_()));
                }
            }
        }
        return result;
    }

    /**
     * Stage edits run first, then the door-panel pass and the entrance-clearing pass. The DESERT
     * and RED_FACE edits come after both passes, so neither pass touches what they write.
     */
    private static List<Builder.Placement> plan(Stage stage, Party party, Room source) {
        // Insertion order keeps the output stable. Re-putting an existing key changes its state
        // but keeps its place in the order.
        Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
        for (Builder.Placement block : source.blocks) {
            plan.put(block.pos().m_7918_(party.cellX(), 64, party.cellZ()), block.state());
        }
        if (stage == Stage.PINK_CAVE) {
            // Every state of the matched block type becomes the default state of the replacement,
            // so the original state properties are dropped.
            plan.replaceAll((pos, state) -> state.m_60713_(net.minecraft.world.level.block.Blocks.f_50108_)
                    ? net.minecraft.world.level.block.Blocks.f_50100_.m_49966_() : state);
        }
        if (stage == Stage.SUNSET_FIELD) {
            Sunset.extend(plan, party);
        }
        if (stage == Stage.BLOOD_VILLAGE) {
            // The ground extension reads edge heights from the room's own blocks, so it runs
            // before other estate additions write into the map.
            extendEstateGround(plan, party);
            // Unlike the other helpers, this one is also handed the unshifted source block list.
            Neighbourhood.add(plan, party, source.blocks);
            Estate.addProps(plan, party);
            // Foliage from a separate resource is overlaid after the props, so at a shared
            // position the foliage block wins.
            for (Builder.Placement b : CACHE.computeIfAbsent("estate_foliage", Rooms::read).blocks) {
                plan.put(b.pos().m_7918_(party.cellX(), 64, party.cellZ()), b.state());
            }
            plantEstateTrees(plan, party);
            // The exit is written after all estate greenery, so trees and foliage cannot overwrite
            // the door or its frame.
            finishEstateExit(plan, party);
        }
        if (stage == Stage.HIDE_ARENA) {
            Paddock.add(plan, party);
        }
        if (stage == Stage.SKY_CITY) {
            BlockPos lever = new BlockPos(party.cellX() + 4, 70, party.cellZ());
            BlockState state = plan.get(lever);
            // The property is reset only when the expected block type is at that exact position;
            // otherwise the plan is left as is.
            if (state != null && state.m_60713_(net.minecraft.world.level.block.Blocks.f_50164_)) {
                plan.put(lever, state.m_61124_(LeverBlock.f_54622_, false));
            }
        }
        if (stage == Stage.BACKROOM_VILLAGE) {
            Blocks.connectFilmingSets(plan, party);
        }
        if (stage == Stage.CHAIR_MAZE) {
            // First clears a 2-long, 2-high gap at x 0, z -3..-2.
            for (int z = -3; z <= -2; z++) {
                for (int y = 65; y <= 66; y++) {
                    plan.put(new BlockPos(party.cellX(), y, party.cellZ() + z),
                            net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
                }
            }
            // Then walls z -4..-3 across x -1..1 and y 64..67, skipping the cleared x 0, z -3
            // opening. This leaves z -4 solid behind it, including at x 0.
            for (int x = -1; x <= 1; x++) {
                for (int z = -4; z <= -3; z++) {
                    for (int y = 64; y <= 67; y++) {
                        if (x == 0 && z == -3 && (y == 65 || y == 66)) continue;
                        plan.put(new BlockPos(party.cellX() + x, y, party.cellZ() + z),
                                net.minecraft.world.level.block.Blocks.f_50471_.m_49966_());
                    }
                }
            }
        }
        if (stage == Stage.CORRIDOR) {
            putDoor(plan, room(stage).exit.m_7918_(party.cellX(), 64, party.cellZ()),
                    net.minecraft.world.level.block.Blocks.f_50485_, Direction.SOUTH);
        }
        if (stage == Stage.END_ISLAND) {
            finishEnd(plan, party);
        }
        if (stage == Stage.GREEN_BABY) {
            putDoor(plan, new BlockPos(party.cellX() + 2, 65, party.cellZ() + 6),
                    net.minecraft.world.level.block.Blocks.f_50672_, Direction.SOUTH);
        }
        if (stage == Stage.BLACK_HOUSE) {
            Walls.closeCropGaps(plan, party);
            putDoor(plan, room(stage).exit.m_7918_(party.cellX(), 64, party.cellZ()),
                    net.minecraft.world.level.block.Blocks.f_220853_, Direction.NORTH);
        }
        if (stage == Stage.THREE_DOORS) {
            // The floor loop runs after the basins, so any basin block on layer 64 inside x -4..4,
            // z 0..4 is replaced by floor.
            plan.putAll(Slides.wrongSlideBasins(party));
            for (int x = -4; x <= 4; x++) {
                for (int z = 0; z <= 4; z++) {
                    plan.put(new BlockPos(party.cellX() + x, 64, party.cellZ() + z),
                            net.minecraft.world.level.block.Blocks.f_50069_.m_49966_());
                }
            }
            // Places two blocks at x -2 and x 2, y 67, z 1, with the LightBlock property set to
            // 14.
            for (int x : new int[] {-2, 2}) {
                plan.put(new BlockPos(party.cellX() + x, 67, party.cellZ() + 1),
                        net.minecraft.world.level.block.Blocks.f_152480_.m_49966_()
                                .m_61124_(LightBlock.f_153657_, 14));
            }
        }
        if (stage == Stage.CHASE) {
            // Writes the same lower and upper pair that putDoor would write for this block and
            // facing.
            BlockPos exit = room(stage).exit.m_7918_(party.cellX(), 64, party.cellZ());
            BlockState door = net.minecraft.world.level.block.Blocks.f_50485_.m_49966_()
                    .m_61124_(DoorBlock.f_52726_, Direction.SOUTH);
            plan.put(exit, door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER));
            plan.put(exit.m_7494_(), door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
        }
        // Lower door halves topped by a pressure plate become a single door panel
        for (Map.Entry<BlockPos, BlockState> entry : plan.entrySet()) {
            BlockState state = entry.getValue();
            // Short-circuit order matters here: the door-half property is only read after the
            // block-type check succeeds. The position above must hold one specific block; an
            // absent position falls back to a default state that fails that test.
            if (!state.m_60713_(net.minecraft.world.level.block.Blocks.f_50166_)
                    || state.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER
                    || !plan.getOrDefault(entry.getKey().m_7494_(),
                            net.minecraft.world.level.block.Blocks.f_50016_.m_49966_())
                    .m_60713_(net.minecraft.world.level.block.Blocks.f_50376_)) {
                continue;
            }
            // Setting the value of an existing entry while iterating is allowed because no keys
            // are added or removed. The new panel keeps the door's facing. Only lower halves are
            // replaced, so a door's upper half is left in the map.
            entry.setValue(com.evtenia.twodoors.Doors.IRON_DOOR_PANEL.get().m_49966_().m_61124_(
                    HorizontalDirectionalBlock.f_54117_, state.m_61143_(DoorBlock.f_52726_)));
        }
        // For every stage except WHITE_MAZE, clears x 0, y 65..66, z -1..1 (six positions).
        // Positions already holding one particular block type are left alone. Because this runs
        // after the earlier stage edits, it overrides anything they put in that column.
        if (stage != Stage.WHITE_MAZE) {
            for (int y = 1; y <= 2; y++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos at = new BlockPos(party.cellX(), 64 + y, party.cellZ() + z);
                    if (!plan.getOrDefault(at, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_())
                            .m_60713_(net.minecraft.world.level.block.Blocks.f_152480_)) {
                        plan.put(at, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
                    }
                }
            }
        }
        if (stage == Stage.DESERT) {
            putDoor(plan, room(stage).exit.m_7918_(party.cellX(), 64, party.cellZ()),
                    net.minecraft.world.level.block.Blocks.f_50485_, Direction.NORTH);
        }
        if (stage == Stage.RED_FACE) {
            for (Builder.Placement block : source.blocks) {
                // For each source block at local y 0 whose block is a FallingBlock, a block is put
                // at world y 63, one below it. The 63 offset is deliberate and gives that block
                // something underneath.
                if (block.pos().m_123342_() == 0 && block.state().m_60734_() instanceof FallingBlock) {
                    plan.put(block.pos().m_7918_(party.cellX(), 63, party.cellZ()),
                            net.minecraft.world.level.block.Blocks.f_50069_.m_49966_());
                }
            }
            putDoor(plan, room(stage).exit.m_7918_(party.cellX(), 64, party.cellZ()),
                    net.minecraft.world.level.block.Blocks.f_50485_, Direction.NORTH);
            plan.put(new BlockPos(party.cellX(), 67, party.cellZ() + 1),
                    net.minecraft.world.level.block.Blocks.f_152480_.m_49966_()
                            .m_61124_(LightBlock.f_153657_, 14));
        }
        return plan.entrySet().stream().map(e -> new Builder.Placement(e.getKey(), e.getValue())).toList();
    }

    /**
     * Writes the lower half at pos and the upper half at the next position up, both with the given
     * facing, overwriting whatever the plan held there.
     */
    private static void putDoor(Map<BlockPos, BlockState> plan, BlockPos pos, Block block,
                                Direction direction) {
        BlockState door = block.m_49966_().m_61124_(DoorBlock.f_52726_, direction);
        plan.put(pos, door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER));
        plan.put(pos.m_7494_(), door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
    }

    /**
     * Puts an east-facing door at the estate exit, frames it with three-high columns at dz -1 and
     * +1 (dy 0..2), then adds one more block at exit.m_6630_(2).
     */
    private static void finishEstateExit(Map<BlockPos, BlockState> plan, Party party) {
        BlockPos exit = room(Stage.BLOOD_VILLAGE).exit
                .m_7918_(party.cellX(), 64, party.cellZ());
        putDoor(plan, exit, net.minecraft.world.level.block.Blocks.f_50485_, Direction.EAST);
        for (int dz : new int[] {-1, 1}) {
            for (int dy = 0; dy < 3; dy++) {
                plan.put(exit.m_7918_(0, dy, dz), net.minecraft.world.level.block.Blocks.f_50283_.m_49966_());
            }
        }
        plan.put(exit.m_6630_(2), net.minecraft.world.level.block.Blocks.f_50472_.m_49966_());
    }

    private static void finishEnd(Map<BlockPos, BlockState> plan, Party party) {
        for (int z = -2; z <= 10; z++) {
            // The floor height is z - 2 clamped to 0..6. So z at or below 2 stays at y 64, z 5
            // gives y 67, and z 8 and beyond give y 70.
            int floor = Math.min(6, Math.max(0, z - 2));
            for (int x = -1; x <= 1; x++) {
                BlockPos ground = new BlockPos(party.cellX() + x, 64 + floor, party.cellZ() + z);
                plan.put(ground, net.minecraft.world.level.block.Blocks.f_50259_.m_49966_());
                // The three positions above each floor block are cleared, keeping a walkable path
                // over the 3-wide strip.
                for (int dy = 1; dy <= 3; dy++) {
                    plan.put(ground.m_6630_(dy), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
                }
            }
        }
        putDoor(plan, room(Stage.END_ISLAND).exit.m_7918_(party.cellX(), 64, party.cellZ()),
                net.minecraft.world.level.block.Blocks.f_50672_, Direction.SOUTH);
        // The second door uses a fixed offset from the cell rather than the room's exit.
        putDoor(plan, new BlockPos(party.cellX() - 9, 71, party.cellZ() + 25),
                net.minecraft.world.level.block.Blocks.f_220853_, Direction.SOUTH);
    }

    private static void extendEstateGround(Map<BlockPos, BlockState> plan, Party party) {
        // Covers x -110..110 and z -82..98 outside the original map rectangle x -27..38, z
        // -24..56. That is 40001 - 5346 = 34655 columns.
        for (int x = -110; x <= 110; x++) for (int z = -82; z <= 98; z++) {
            if (x >= -27 && x <= 38 && z >= -24 && z <= 56) continue;
            // Clamping lands on the nearest point of the rectangle. The loop only writes outside
            // the rectangle, so the height scan below reads only the room's own blocks. For
            // example, x 50, z 70 maps to edge (38, 56).
            int edgeX = Math.max(-27, Math.min(38, x));
            int edgeZ = Math.max(-24, Math.min(56, z));
            // 61 is used when no matching ground block is found between y 58 and 72.
            int edgeY = 61;
            // Highest ground block on the nearest edge of the original map
            for (int y = 58; y <= 72; y++) {
                BlockState state = plan.getOrDefault(new BlockPos(party.cellX() + edgeX, y,
                        party.cellZ() + edgeZ), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
                if (state.m_60713_(net.minecraft.world.level.block.Blocks.f_50440_)
                        || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50493_)
                        || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50107_)
                        || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50546_)) {
                    edgeY = y;
                }
            }
            // This is the larger of the two axis gaps, so (50, 70) measured from (38, 56) gives
            // max(12, 14) = 14.
            int distance = Math.max(Math.abs(x - edgeX), Math.abs(z - edgeZ));
            // Blend from the edge height toward y=64 over 24 blocks
            int ground = (int) Math.round(edgeY + (64 - edgeY) * Math.min(1.0, distance / 24.0));
            // The whole west side is forced flat at 64, whatever the edge height.
            if (x < -27) ground = 64;
            // The column is filled from y 56 up to one below the ground; a ground at or below 56
            // writes nothing here.
            for (int y = 56; y < ground; y++) {
                plan.put(new BlockPos(party.cellX() + x, y, party.cellZ() + z),
                        net.minecraft.world.level.block.Blocks.f_50493_.m_49966_());
            }
            BlockPos top = new BlockPos(party.cellX() + x, ground, party.cellZ() + z);
            // The band z -27..-25 gets a different top block from the rest.
            plan.put(top, z >= -27 && z <= -25 ? net.minecraft.world.level.block.Blocks.f_50471_.m_49966_()
                    : net.minecraft.world.level.block.Blocks.f_50440_.m_49966_());
            // The floorMod hash scatters single extra blocks on top. For example, x 50, z 61 gives
            // 850 + 793 = 1643 = 31 × 53 with distance 12, so it gets one.
            if (distance > 10 && Math.floorMod(x * 17 + z * 13, 31) == 0) {
                plan.put(top.m_7494_(), net.minecraft.world.level.block.Blocks.f_50034_.m_49966_());
            }
        }
    }

    private static void plantEstateTrees(Map<BlockPos, BlockState> plan, Party party) {
        for (int x = -64; x <= 66; x++) for (int z = -78; z <= 94; z++) {
            // The distance is the largest excess past any edge of the map rectangle; it is
            // negative inside the rectangle.
            int distance = Math.max(Math.max(-27 - x, x - 38), Math.max(-24 - z, z - 56));
            // Trees go only on a grid where x + 3 is a multiple of 19 and z + 7 a multiple of 23,
            // and more than 17 blocks out. For example, x -60, z 16 sits at distance 33 and is
            // planted with seed -1020 + 496 = -524.
            if (distance <= 17 || Math.floorMod(x + 3, 19) != 0 || Math.floorMod(z + 7, 23) != 0) {
                continue;
            }
            // No trees are planted in this strip, x -44..-36.
            if (x >= -44 && x <= -36 && z >= -79 && z <= 97) continue;
            // Try from above downward until a tree fits
            for (int y = 68; y >= 58; y--) {
                // The seed depends only on x and z, so the same party layout gives the same trees.
                // At most one tree is placed per grid spot.
                if (Trees.place(plan, new BlockPos(party.cellX() + x, y, party.cellZ() + z),
                        false, x * 17 + z * 31)) break;
            }
        }
    }

    /**
     * The stage id is used as the resource name, sharing CACHE with the named set pieces.
     */
    private static Room room(Stage stage) { return CACHE.computeIfAbsent(stage.id, Rooms::read); }

    /**
     * Any failure, including a missing resource (the requireNonNull null check), bad JSON, an
     * unknown rotation name or a bad tag, is rethrown as IllegalStateException naming the set.
     */
    private static Room read(String stage) {
        String path = "/data/twodoors/maps/original/" + stage;
        try (InputStreamReader metadata = new InputStreamReader(
                     Objects.requireNonNull(Rooms.class.getResourceAsStream(path + ".json")),
                     StandardCharsets.UTF_8);
             DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(
                     Objects.requireNonNull(Rooms.class.getResourceAsStream(path + ".tdm.gz")))))) {
            JsonObject meta = JsonParser.parseReader(metadata).getAsJsonObject();
            JsonArray xyz = meta.getAsJsonArray("exitLocal");
            BlockPos exit = new BlockPos(xyz.get(0).getAsInt(), xyz.get(1).getAsInt(),
                    xyz.get(2).getAsInt());
            // The rotation name must match a Rotation constant exactly. Every palette state is
            // rotated with it, while the exit and block positions are used exactly as stored.
            Rotation rotation = Rotation.valueOf(meta.get("rotation").getAsString());
            // File magic "TDM1"
            if (input.readInt() != 0x54444D31) throw new IOException("Invalid original room header");
            int count = input.readInt();
            // Palette indices are read as unsigned shorts, so at most 65536 entries could be
            // addressed. Zero entries are rejected.
            if (count < 1 || count > 65535) throw new IOException("Invalid original room palette");
            List<BlockState> palette = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Each palette entry is a length-prefixed modified-UTF-8 JSON string with a Name
                // and optional string-valued Properties, turned into a tag and resolved against
                // the block registry.
                JsonObject row = JsonParser.parseString(input.readUTF()).getAsJsonObject();
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("Name", row.get("Name").getAsString());
                if (row.has("Properties")) {
                    CompoundTag props = new CompoundTag();
                    row.getAsJsonObject("Properties").entrySet().forEach(e ->
                            props.m_128359_(e.getKey(), e.getValue().getAsString()));
                    tag.m_128365_("Properties", props);
                }
                palette.add(NbtUtils.m_247651_(BuiltInRegistries.f_256975_
                        .m_255303_(), tag).m_60717_(rotation));
            }
            int blocks = input.readInt();
            // Capping the count also bounds the list's initial capacity before any block is read.
            if (blocks < 1 || blocks > 1_500_000) throw new IOException("Invalid original room size");
            List<Builder.Placement> result = new ArrayList<>(blocks);
            for (int i = 0; i < blocks; i++) {
                // Local coordinates are signed shorts, so each axis ranges from -32768 to 32767.
                BlockPos pos = new BlockPos(input.readShort(), input.readShort(), input.readShort());
                int state = input.readUnsignedShort();
                // Unsigned reads cannot be negative, so only the upper bound needs checking.
                if (state >= palette.size()) throw new IOException("Invalid palette index");
                result.add(new Builder.Placement(pos, palette.get(state)));
            }
            if (meta.has("hiddenBoundary")) {
                // Boundary positions are appended after the file's blocks, so when plan puts them
                // into its map they replace file blocks at the same position.
                for (JsonElement value : meta.getAsJsonArray("hiddenBoundary")) {
                    JsonArray xyz1 = value.getAsJsonArray();
                    result.add(new Builder.Placement(new BlockPos(xyz1.get(0).getAsInt(),
                            xyz1.get(1).getAsInt(), xyz1.get(2).getAsInt()),
                            net.minecraft.world.level.block.Blocks.f_50375_.m_49966_()));
                }
            }
            Map<BlockPos, CompoundTag> decorations = new HashMap<>();
            if (meta.has("decorations")) {
                for (JsonElement value : meta.getAsJsonArray("decorations")) {
                    JsonObject row = value.getAsJsonObject();
                    JsonArray pos = row.getAsJsonArray("pos");
                    CompoundTag tag = TagParser.m_129359_(row.get("snbt").getAsString());
                    // Every key in the tag must be one of the three allowed names; an empty tag
                    // passes.
                    if (!Set.of("Patterns", "SkullOwner", "Rot").containsAll(tag.m_128431_())) {
                        throw new IOException("Unexpected decorative data");
                    }
                    decorations.put(new BlockPos(pos.get(0).getAsInt(), pos.get(1).getAsInt(),
                            pos.get(2).getAsInt()), tag);
                }
            }
            // Immutable copies are stored, so the shared cached lists and maps cannot be altered
            // through a returned list.
            return new Room(List.copyOf(result), exit, Map.copyOf(decorations));
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot load original set " + stage, failure);
        }
    }

    /**
     * A parsed room: local block placements, local exit position and decoration tags keyed by
     * local position.
     */
    private record Room(List<Builder.Placement> blocks, BlockPos exit,
                        Map<BlockPos, CompoundTag> decorations) {}

    private Rooms() {}
}
