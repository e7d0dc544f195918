/*
 * Loads village block models from bundled JSON on first request, caches them by name, and turns
 * each model's cells into block placements stamped with the model name and cell index. addVillage
 * lays the set and figures models into an existing plan, and the stamped data is what lets a
 * figures cell replace the set cell it was merged from instead of being skipped.
 * connectFilmingSets writes a fixed block passage into a position-keyed plan relative to the
 * party's cell. originalMap checks whether the backroom village stage is unbuilt or still matches
 * the current build revision.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.evtenia.twodoors.Structure;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Village block models read from bundled JSON and turned into placement plans. */
public final class Blocks {
    /**
     * Only these names are loaded by model; any other name yields the empty model, so a resource
     * file not listed here is never read.
     */
    public static final List<String> NAMES = List.of(
            "still_life_herobrine",
            "villager_structure",
            "classic_church",
            "classic_lamp_post",
            "classic_well",
            "classic_farm_shack",
            "supplied_village_set",
            "supplied_village_figures");

    /**
     * One textured face; vertices are kept as raw float arrays in file order, and normal is the
     * array exactly as given in the JSON.
     */
    public record Quad(int texture, float[] normal, List<float[]> vertices) {}

    /**
     * One block of a model: offset is relative to the placement origin, shape combines the cell's
     * boxes, a non-empty flames list makes the placed block lit, and mergedFrom is empty unless
     * the cell replaces a cell of another model.
     */
    public record Cell(BlockPos offset, VoxelShape shape, List<Quad> quads, List<net.minecraft.world.phys.Vec3> flames, String mergedFrom) {}

    public record Model(List<ResourceLocation> textures, List<Cell> cells) {}

    /**
     * Filled by model; a name is read again only if its earlier read threw, because
     * computeIfAbsent stores nothing when the mapping function fails.
     */
    private static final Map<String, Model> MODELS = new ConcurrentHashMap<>();
    /**
     * Returned for unlisted names, so callers get no cells rather than an exception.
     */
    private static final Model EMPTY = new Model(List.of(), List.of());

    /**
     * True while the backroom village has never been built for this party, or when the revision
     * recorded for it equals the current Builder revision; a built stage with a missing or
     * different recorded revision gives false.
     */
    public static boolean originalMap(Party party) {
        return !party.built.contains(Stage.BACKROOM_VILLAGE.id)
                || Builder.revision(Stage.BACKROOM_VILLAGE).equals(party.mapRevisions.get(Stage.BACKROOM_VILLAGE.id));
    }

    public static Model model(String name) {
        return NAMES.contains(name) ? MODELS.computeIfAbsent(name, Blocks::read) : EMPTY;
    }

    /**
     * Converts every element to a float; a non-numeric element throws, which read turns into
     * IllegalStateException.
     */
    private static float[] numbers(JsonArray a) {
        float[] values = new float[a.size()];
        for (int i = 0; i < values.length; i++) values[i] = a.get(i).getAsFloat();
        return values;
    }

    /**
     * Expects an object with a textures string array and a cells array whose entries carry an
     * integer offset triple, boxes of six numbers, quads, and optional flames and merged_from. A
     * missing resource, a missing key or a wrong type all surface as IllegalStateException naming
     * the model.
     */
    private static Model read(String name) {
        try (InputStream in = com.evtenia.twodoors.Doors.class.getResourceAsStream("/data/twodoors/village_blocks/" + name + ".json")) {
            if (in == null) throw new IOException("Missing village block geometry: " + name);
            var root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            var textures = new ArrayList<ResourceLocation>();
            for (var t : root.getAsJsonArray("textures")) textures.add(new ResourceLocation(t.getAsString()));
            var cells = new ArrayList<Cell>();
            for (var entry : root.getAsJsonArray("cells")) {
                var o = entry.getAsJsonObject();
                var xyz = o.getAsJsonArray("offset");
                var quads = new ArrayList<Quad>();
                VoxelShape shape = Shapes.m_83040_();
                // Each box's six numbers are passed as two corners and folded into the running
                // shape; a box with fewer than six numbers throws.
                for (var box : o.getAsJsonArray("boxes")) {
                    float[] b = numbers(box.getAsJsonArray());
                    shape = Shapes.m_83148_(shape, Shapes.m_83048_(b[0], b[1], b[2], b[3], b[4], b[5]), BooleanOp.f_82695_);
                }
                for (var face : o.getAsJsonArray("quads")) {
                    var q = face.getAsJsonObject();
                    var vertices = new ArrayList<float[]>();
                    for (var v : q.getAsJsonArray("vertices")) vertices.add(numbers(v.getAsJsonArray()));
                    quads.add(new Quad(q.get("texture").getAsInt(), numbers(q.getAsJsonArray("normal")), List.copyOf(vertices)));
                }
                var flames = new ArrayList<net.minecraft.world.phys.Vec3>();
                // Flames are optional; each entry needs at least three numbers, read as x, y and
                // z.
                if (o.has("flames")) for (var f : o.getAsJsonArray("flames")) {
                    float[] at = numbers(f.getAsJsonArray());
                    flames.add(new net.minecraft.world.phys.Vec3(at[0], at[1], at[2]));
                }
                String mergedFrom = o.has("merged_from") ? o.get("merged_from").getAsString() : "";
                // Only the figures model may declare a merge, and only from the set model; that is
                // the single pairing addVillage can resolve, because it lays the set down before
                // the figures.
                if (!mergedFrom.isEmpty()
                        && (!name.equals("supplied_village_figures") || !mergedFrom.equals("supplied_village_set"))) {
                    throw new IOException("Unsupported village cell merge: " + name + " from " + mergedFrom);
                }
                // The combined shape is finished once per cell here, and the lists are copied so
                // the cached model cannot be changed through the builders.
                cells.add(new Cell(new BlockPos(xyz.get(0).getAsInt(), xyz.get(1).getAsInt(), xyz.get(2).getAsInt()), shape.m_83296_(), List.copyOf(quads), List.copyOf(flames), mergedFrom));
            }
            return new Model(List.copyOf(textures), List.copyOf(cells));
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot load supplied village structure " + name, e);
        }
    }

    /**
     * Yields one placement per cell in file order at origin plus the cell offset; for example cell
     * 3 with offset (1,2,0) and origin (10,0,20) lands at (11,2,20) stamped Model=name and Cell=3,
     * the index addVillage uses to look the cell up again.
     */
    public static List<Builder.Placement> placements(String name, BlockPos origin) {
        List<Cell> cells = model(name).cells();
        var result = new ArrayList<Builder.Placement>();
        for (int i = 0; i < cells.size(); i++) {
            var data = new CompoundTag();
            data.m_128359_("Model", name);
            data.m_128405_("Cell", i);
            result.add(new Builder.Placement(origin.m_121955_(cells.get(i).offset()),
                    com.evtenia.twodoors.Doors.VILLAGE_STRUCTURE.get().m_49966_().m_61124_(Structure.LIT, !cells.get(i).flames().isEmpty()), data));
        }
        return result;
    }

    /**
     * Lays the set and then the figures model at the party cell with y 0. A placement replaces an
     * existing entry in place only when its cell declares mergedFrom and that entry is a village
     * structure block stamped with that model name; otherwise it is appended only when the
     * existing state passes the air test or is f_152480_, a position new to the plan being tested
     * with the default state of f_50016_, and it is dropped in every other case.
     */
    public static void addVillage(List<Builder.Placement> plan, Party party) {
        var existing = new HashMap<BlockPos, Builder.Placement>();
        var indices = new HashMap<BlockPos, Integer>();
        // Later duplicates of a position overwrite earlier ones in both maps, so the last plan
        // entry at a position is the one compared and replaced.
        for (int i = 0; i < plan.size(); i++) {
            var b = plan.get(i);
            existing.put(b.pos(), b);
            indices.put(b.pos(), i);
        }
        for (String name : List.of("supplied_village_set", "supplied_village_figures")) {
            for (var p : placements(name, new BlockPos(party.cellX(), 0, party.cellZ()))) {
                var previous = existing.get(p.pos());
                var before = previous == null ? net.minecraft.world.level.block.Blocks.f_50016_.m_49966_() : previous.state();
                var cell = model(name).cells().get(p.data().m_128451_("Cell"));
                boolean merged = !cell.mergedFrom().isEmpty()
                        && previous != null
                        && previous.data() != null
                        && before.m_60713_(com.evtenia.twodoors.Doors.VILLAGE_STRUCTURE.get())
                        && cell.mergedFrom().equals(previous.data().m_128461_("Model"));
                if (merged) {
                    // Replacing at the recorded index keeps plan order and leaves one placement
                    // per position.
                    plan.set(indices.get(p.pos()), p);
                    existing.put(p.pos(), p);
                } else if (before.m_60795_() || before.m_60713_(net.minecraft.world.level.block.Blocks.f_152480_)) {
                    // Recording the new index lets a figures cell merge over a set cell appended
                    // earlier in this same call.
                    indices.put(p.pos(), plan.size());
                    plan.add(p);
                    existing.put(p.pos(), p);
                }
            }
        }
    }

    /**
     * Writes a passage 4 wide, 5 tall and 12 long, mapping loop values to world positions as x =
     * cellX + sz + 41, y = sy + 26, z = cellZ + 138 - sx; for example sx 123, sz -59, sy 39
     * becomes (cellX - 18, 65, cellZ + 15). Layers y 65 and 69 get f_50652_, columns x cellX - 18
     * and cellX - 15 get f_50705_, and the inside gets f_50016_.
     */
    public static void connectFilmingSets(java.util.Map<BlockPos, BlockState> plan, Party p) {
        for (int sx = 123; sx <= 134; sx++) {
            for (int sz = -59; sz <= -56; sz++) {
                for (int sy = 39; sy <= 43; sy++) {
                    var at = new BlockPos(p.cellX() + sz + 41, sy + 26, p.cellZ() + 138 - sx);
                    var material = (sy == 39 || sy == 43)
                            ? net.minecraft.world.level.block.Blocks.f_50652_
                            : ((sz == -59 || sz == -56) ? net.minecraft.world.level.block.Blocks.f_50705_ : net.minecraft.world.level.block.Blocks.f_50016_);
                    plan.put(at, material.m_49966_());
                }
            }
        }
        // Extension at z cellZ + 15 to + 17 and x cellX - 19 to - 16 with floor and ceiling but no
        // side columns; because plan is a map, its sx 123 row overwrites the first loop at z cellZ
        // + 15, so the column at x cellX - 18 there becomes f_50016_ for y 66 to 68.
        for (int sx = 121; sx <= 123; sx++) for (int sz = -60; sz <= -57; sz++) for (int sy = 39; sy <= 43; sy++) {
            var at = new BlockPos(p.cellX() + sz + 41, sy + 26, p.cellZ() + 138 - sx);
            plan.put(at, (sy == 39 || sy == 43 ? net.minecraft.world.level.block.Blocks.f_50652_ : net.minecraft.world.level.block.Blocks.f_50016_).m_49966_());
        }
        // This position lies inside the passage, and f_152480_ is also the one named block
        // addVillage treats as replaceable.
        plan.put(new BlockPos(p.cellX() - 17, 68, p.cellZ() + 10), net.minecraft.world.level.block.Blocks.f_152480_.m_49966_());
    }

    /**
     * Like placements, but the origin sits at y 65 and is shifted from the party cell by x and z.
     */
    private static void add(List<Builder.Placement> plan, Party party, String model, int x, int z) {
        plan.addAll(placements(model, new BlockPos(party.cellX() + x, 65, party.cellZ() + z)));
    }

    private Blocks() {}
}
