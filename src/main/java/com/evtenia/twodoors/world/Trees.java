/*
 * Loads every tree in forest_trees.json into forms grouped by species, each form a list of block
 * offsets marked as wood or leaf. Trees.place stamps one chosen form into a caller's block map.
 * Placement is all or nothing: the ground must be one of three soil blocks, and every target cell
 * must be replaceable before any block is written.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Oak and birch tree forms read from the supplied forest tree data. */
public final class Trees {
    private record Cell(BlockPos offset, boolean leaf) {
    }

    private static final Map<String, List<List<Cell>>> TREES = read();

    private static Map<String, List<List<Cell>>> read() {
        Map<String, List<List<Cell>>> result = new HashMap<>();
        try (InputStreamReader input = new InputStreamReader(Objects.requireNonNull(
                Trees.class.getResourceAsStream("/data/twodoors/maps/forest_trees.json")),
                StandardCharsets.UTF_8)) {
            for (JsonElement value : JsonParser.parseReader(input).getAsJsonObject().getAsJsonArray("trees")) {
                JsonObject tree = value.getAsJsonObject();
                List<Cell> cells = new ArrayList<>();
                for (JsonElement block : tree.getAsJsonArray("blocks")) {
                    // Each entry is [x, y, z, leaf], where leaf 1 marks a leaf cell and any other
                    // value marks wood.
                    var xyzl = block.getAsJsonArray();
                    cells.add(new Cell(new BlockPos(xyzl.get(0).getAsInt(), xyzl.get(1).getAsInt(),
                            xyzl.get(2).getAsInt()), xyzl.get(3).getAsInt() == 1));
                }
                result.computeIfAbsent(tree.get("species").getAsString(), key -> new ArrayList<>())
                        .add(List.copyOf(cells));
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot read supplied forest trees", ex);
        }
        return result;
    }

    public static boolean place(Map<BlockPos, BlockState> blocks, BlockPos ground, boolean birch, int choice) {
        // Positions missing from the map count as the f_50016_ default state, which is not one of
        // the soil blocks, so ground absent from the map makes placement fail.
        BlockState soil = blocks.getOrDefault(ground, Blocks.f_50016_.m_49966_());
        if (!soil.m_60713_(Blocks.f_50440_) && !soil.m_60713_(Blocks.f_50493_) && !soil.m_60713_(Blocks.f_50546_)) {
            return false;
        }
        List<List<Cell>> forms = TREES.get(birch ? "birch" : "oak");
        // floorMod keeps any choice in range: with 3 forms, choice 7 picks form 1 and choice -1
        // picks form 2.
        List<Cell> cells = forms.get(Math.floorMod(choice, forms.size()));
        for (Cell cell : cells) {
            if (!replaceable(blocks.getOrDefault(ground.m_121955_(cell.offset), Blocks.f_50016_.m_49966_()))) {
                return false;
            }
        }
        BlockState wood = (birch ? Blocks.f_50001_ : Blocks.f_49999_).m_49966_();
        // All leaf cells share one state with f_54419_ set to true, while wood uses the log's
        // default state.
        BlockState leaf = ((birch ? Blocks.f_50052_ : Blocks.f_50050_).m_49966_())
                .m_61124_(LeavesBlock.f_54419_, true);
        for (Cell cell : cells) {
            blocks.put(ground.m_121955_(cell.offset), cell.leaf ? leaf : wood);
        }
        return true;
    }

    private static boolean replaceable(BlockState state) {
        // A target counts as replaceable when m_60795_ holds or it is one of three listed blocks.
        // Any other block rejects the whole tree, leaving the map untouched.
        return state.m_60795_() || state.m_60713_(Blocks.f_50034_) || state.m_60713_(Blocks.f_50359_)
                || state.m_60713_(Blocks.f_50125_);
    }

    private Trees() {
    }
}
