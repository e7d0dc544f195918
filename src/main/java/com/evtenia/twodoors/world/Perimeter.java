/*
 * Finishes a stage room's placement list. It finds the room's bounding box and the highest terrain
 * block in each column, and may add a generated apron of ground, cover and trees that continues
 * the room's edge heights. It then appends any given original scenery and seals the result in
 * barrier walls two blocks outside the box, with a barrier ceiling.
 */
package com.evtenia.twodoors.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Surrounds a stage room with generated scenery and a barrier box. */
public final class Perimeter {
    /** Default width of the generated scenery apron. */
    public static final int SCENERY = 32;

    /**
     * LIVING_TERRAIN gets a 16-block apron; every other stage gets 32.
     */
    public static int sceneryWidth(Stage stage) { return stage == Stage.LIVING_TERRAIN ? 16 : SCENERY; }

    /**
     * The eight stages listed here get a generated apron even without mapScenery.
     */
    public static boolean landscape(Stage stage) {
        return switch (stage) {
            case LIVING_FOREST, SUNSET_FIELD, EASTERN_TOWN, DESERT, BLOOD_VILLAGE, CARNIVAL, LIVING_TERRAIN, PORTRAIT_HOUSE -> true;
            default -> false;
        };
    }

    /**
     * These overloads default mapScenery to false and realScenery to an empty list.
     */
    public static List<Builder.Placement> enclose(Stage stage, List<Builder.Placement> source) { return enclose(stage, source, false); }
    public static List<Builder.Placement> enclose(Stage stage, List<Builder.Placement> source, boolean mapScenery) { return enclose(stage, source, mapScenery, List.of()); }

    /**
     * Adds surrounding scenery, unless original scenery is given, and seals the
     * room in barrier walls and a barrier ceiling at y 255.
     */
    public static List<Builder.Placement> enclose(Stage stage, List<Builder.Placement> source, boolean mapScenery, List<Builder.Placement> realScenery) {
        // These cases return the input list itself, with no scenery and no barriers.
        if (stage == Stage.ARRIVAL || (stage == Stage.HUB && !mapScenery)) return source;
        int minX = Integer.MAX_VALUE, minY = 256, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = 0, maxZ = Integer.MIN_VALUE;
        // Per column key, keeps the highest placement that passes terrain; these are the heights
        // the apron copies.
        Map<Long, Builder.Placement> ground = new HashMap<>();
        for (Builder.Placement placement : source) {
            BlockPos pos = placement.pos();
            minX = Math.min(minX, pos.m_123341_()); minY = Math.min(minY, pos.m_123342_()); minZ = Math.min(minZ, pos.m_123343_());
            maxX = Math.max(maxX, pos.m_123341_()); maxY = Math.max(maxY, pos.m_123342_()); maxZ = Math.max(maxZ, pos.m_123343_());
            if (!terrain(placement.state())) continue;
            long key = column(pos.m_123341_(), pos.m_123343_());
            Builder.Placement before = ground.get(key);
            if (before == null || pos.m_123342_() > before.pos().m_123342_()) ground.put(key, placement);
        }
        List<Builder.Placement> result = new ArrayList<>(source);
        if ((landscape(stage) || mapScenery) && realScenery.isEmpty()) {
            boolean sand = stage == Stage.DESERT;
            BlockState top = (sand ? Blocks.f_49992_ : Blocks.f_50440_).m_49966_();
            int apron = sceneryWidth(stage);
            Map<BlockPos, BlockState> scenery = new LinkedHashMap<>();
            Map<Long, Integer> heights = new HashMap<>();
            for (int x = minX - apron; x <= maxX + apron; x++) {
                for (int z = minZ - apron; z <= maxZ + apron; z++) {
                    if (x >= minX && x <= maxX && z >= minZ && z <= maxZ) continue;
                    // Clamps the column onto the box edge: x = maxX + 5 with z inside the box
                    // samples column (maxX, z), and a corner column samples the box corner.
                    int sample = Math.max(minX, Math.min(maxX, x)), sampleZ = Math.max(minZ, Math.min(maxZ, z));
                    Builder.Placement sampled = ground.get(column(sample, sampleZ));
                    // If that edge column has no terrain, steps inward up to 12 blocks on both
                    // axes at once and takes the first column that has some.
                    for (int fallback = 1; sampled == null && fallback <= 12; fallback++) {
                        int nx = Math.max(minX + fallback, Math.min(maxX - fallback, sample));
                        int nz = Math.max(minZ + fallback, Math.min(maxZ - fallback, sampleZ));
                        sampled = ground.get(column(nx, nz));
                    }
                    // With no terrain found, the apron starts at y 64.
                    int baseY = sampled == null ? 64 : sampled.pos().m_123342_();
                    int distance = Math.max(Math.abs(x - sample), Math.abs(z - sampleZ));
                    // Ground can climb gradually, but never becomes a near wall.
                    int rise = distance <= 3 || stage == Stage.PORTRAIT_HOUSE ? 0
                        : (int) Math.round(Math.min(4.0, (distance - 3) / 5.0) * (Math.sin(x * 0.105) + Math.cos(z * 0.13)) * 0.45);
                    // Rise is min(4, (d - 3) / 5) times a sin-plus-cos wave times 0.45, so it
                    // stays within ±4. At d = 23 with a wave of 1 it is round(4 * 1 * 0.45) = 2.
                    // The result is then clamped to y 4..180.
                    int terrainY = Math.max(4, Math.min(180, baseY + rise));
                    heights.put(column(x, z), terrainY);
                    // Lays a five-block column with the top state at terrainY. Below it goes one
                    // fill state on the desert stage, otherwise one state for two blocks and
                    // another for the lowest two.
                    for (int dy = -4; dy <= 0; dy++) {
                        BlockState value = dy == 0 ? top : sand ? Blocks.f_50062_.m_49966_() :
                            dy < -2 ? Blocks.f_50069_.m_49966_() : Blocks.f_50493_.m_49966_();
                        scenery.put(new BlockPos(x, terrainY + dy, z), value);
                    }
                    // About three columns in five get an extra block: x = 0, z = 0 gives 0, which
                    // passes, and x = 1 gives 73 mod 5 = 3, which fails.
                    if ((stage == Stage.SUNSET_FIELD || stage == Stage.PORTRAIT_HOUSE) && Math.floorMod(x * 73 + z * 139, 5) < 3)
                        scenery.put(new BlockPos(x, terrainY + 1, z), Blocks.f_50034_.m_49966_());
                }
            }
            // Trees on a coarse grid around the room, except on sand, portrait and sunset stages.
            if (!sand && stage != Stage.PORTRAIT_HOUSE && stage != Stage.SUNSET_FIELD) for (int x = minX - apron + 4; x <= maxX + apron - 4; x += 9) {
                // Grid points are 9 blocks apart, starting 4 blocks inside the apron's outer edge.
                for (int z = minZ - apron + 4; z <= maxZ + apron - 4; z += 9) {
                    int seed = (x - minX) * 73 + (z - minZ) * 139;
                    // Each point shifts by -1, 0 or 1 per axis from the seed, so the same bounds
                    // give the same trees.
                    int treeX = x + Math.floorMod(seed, 3) - 1, treeZ = z + Math.floorMod(seed / 3, 3) - 1;
                    // Trees go only more than 7 blocks outside the box on at least one axis.
                    if (treeX < minX - 7 || treeX > maxX + 7 || treeZ < minZ - 7 || treeZ > maxZ + 7) {
                        Integer terrainY = heights.get(column(treeX, treeZ));
                        if (terrainY != null) Trees.place(scenery, new BlockPos(treeX, terrainY, treeZ), Math.floorMod(seed, 4) == 0, seed);
                    }
                }
            }
            // The scenery map keys by position, so a later put replaces the earlier one at that
            // position, and insertion order carries into the output.
            scenery.forEach((pos, state) -> result.add(new Builder.Placement(pos, state)));
        }
        // Original scenery is kept; barriers skip its full solid blocks.
        result.addAll(realScenery);
        Map<BlockPos, BlockState> nativeBlocks = new HashMap<>();
        realScenery.forEach(placed -> nativeBlocks.put(placed.pos(), placed.state()));
        // Barrier walls sit two blocks outside the room bounds.
        minX -= 2; maxX += 2; minZ -= 2; maxZ += 2;
        BlockState barrier = Blocks.f_50375_.m_49966_();
        // Walls run from y 0 to 255, then a ceiling caps the box at 255.
        for (int y = 0; y <= 255; y++) {
            for (int x = minX; x <= maxX; x++) {
                wall(result, nativeBlocks, new BlockPos(x, y, minZ), barrier);
                wall(result, nativeBlocks, new BlockPos(x, y, maxZ), barrier);
            }
            for (int z = minZ + 1; z < maxZ; z++) {
                wall(result, nativeBlocks, new BlockPos(minX, y, z), barrier);
                wall(result, nativeBlocks, new BlockPos(maxX, y, z), barrier);
            }
        }
        // The ceiling fills only the interior at y 255, where the wall ring already stands. Unlike
        // the walls, it is not checked against original scenery.
        for (int x = minX + 1; x < maxX; x++) for (int z = minZ + 1; z < maxZ; z++)
            result.add(new Builder.Placement(new BlockPos(x, 255, z), barrier));
        return result;
    }

    /** Skips positions where the original scenery has a full-block collision shape. */
    private static void wall(List<Builder.Placement> out, Map<BlockPos, BlockState> nativeBlocks, BlockPos at, BlockState barrier) {
        BlockState source = nativeBlocks.get(at);
        if (source == null || !source.m_60838_(EmptyBlockGetter.INSTANCE, at))
            out.add(new Builder.Placement(at, barrier));
    }

    /**
     * Packs x into the high 32 bits and z's bit pattern into the low 32. Masking keeps a negative
     * z from overwriting x: x = 1, z = -1 gives 0x00000001FFFFFFFF.
     */
    private static long column(int x, int z) { return ((long)x << 32) ^ (z & 0xffffffffL); }

    /**
     * Only placements of these five blocks count as ground for height sampling.
     */
    private static boolean terrain(BlockState state) {
        return state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50493_) || state.m_60713_(Blocks.f_50069_)
            || state.m_60713_(Blocks.f_49992_) || state.m_60713_(Blocks.f_49990_);
    }

    private Perimeter() {}
}
