/*
 * Draws the moving-structure entity, either through a replacement model when one exists for the
 * entity's kind, or through block-built models baked once from JSON. Baking reads
 * moving_structures.json plus living_giant.json and turns each part's block cells into flat vertex
 * lists taken from the blocks' own quads. It then links the parts into trees by parent name. Each
 * frame, every root part is walked recursively, applying pivot, an optional keyframe matrix, a
 * fixed rotation and periodic motions before its vertices are emitted. The static caches are
 * cleared by a client reload listener, so the next draw rebakes.
 */
package com.evtenia.twodoors.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Structure extends EntityRenderer<com.evtenia.twodoors.entity.Structure> {
    /**
     * Holds every baked model under "models"; its "format_version" must be 1 or the whole bake is
     * abandoned.
     */
    private static final ResourceLocation DATA = new ResourceLocation("twodoors", "model_data/moving_structures.json");
    /**
     * Keyed by entity kind; each list holds only root parts, and children are reached through each
     * part's children list.
     */
    private static final Map<String, List<Part>> MODELS = new HashMap<>();
    /**
     * Set before baking starts, so a failed bake is not retried until a resource reload resets it.
     */
    private static boolean loaded;
    /**
     * Replacement models that threw while drawing, kept so each failure is logged once per reload
     * rather than every frame.
     */
    private static final Set<ResourceLocation> FAILED_REPLACEMENTS = new HashSet<>();

    public Structure(EntityRendererProvider.Context context) { super(context); f_114477_ = 0F; }
    @Override
    public ResourceLocation m_5478_(com.evtenia.twodoors.entity.Structure entity) { return TextureAtlas.f_118259_; }

    @Override
    public void m_7392_(com.evtenia.twodoors.entity.Structure entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        var manager = Minecraft.m_91087_().m_91098_();
        // A null model means this kind has no replacement and goes straight to the baked path.
        var replacement = Slots.get(manager, entity.getKind()).model();
        // The replacement is used only if the resource actually exists; otherwise drawing falls
        // through to the baked model.
        if (replacement != null && manager.m_213713_(replacement).isPresent()) {
            // Pushes a pose and turns it about Y by the negated yaw, so the model faces the
            // entity's direction.
            pose.m_85836_(); pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            try {
                var model = Model.load(manager, replacement);
                // The stone mimic's replacement model is drawn at 2.7x scale.
                if (entity.getKind().equals("stone_mimic")) pose.m_85841_(2.7F, 2.7F, 2.7F);
                // Models with animations play their "idle" animation, timed by entity age plus the
                // partial tick; others get a static render.
                if (model.hasAnimations())
                    model.renderAnimated(
                        pose, buffers, light, entity.f_19797_ + partial, 0F, 0F, 0F, 0F,
                        entity.m_19879_(), "idle", entity.f_19797_ + partial);
                else
                    model.render(
                        pose, buffers, light, entity.f_19797_ + partial, 0F, 0F, 0F, 0F, 0,
                        false, entity.m_19879_());
                // Pops the pose and returns early, so the baked model is not drawn on top of the
                // replacement.
                pose.m_85849_(); super.m_7392_(entity, yaw, partial, pose, buffers, light); return;
            } catch (Exception error) {
                // Set.add is true only on first insertion, which limits logging to once per
                // resource; the pose is popped and the baked model is drawn as a fallback.
                if (FAILED_REPLACEMENTS.add(replacement))
                    LogUtils.getLogger().error("Failed structure replacement {}", replacement, error);
                pose.m_85849_();
            }
        }
        // Loads lazily on the first draw; a kind with no baked entry draws only what the base
        // renderer adds.
        ensureModels(); var parts = MODELS.get(entity.getKind());
        if (parts != null) {
            pose.m_85836_(); pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            // The "living_giant" kind uses the render type from Living.surface(); every other kind
            // uses a block-atlas render type.
            var consumer = buffers.m_6299_(entity.getKind().equals("living_giant")
                ? Living.surface()
                : RenderType.m_110458_(TextureAtlas.f_118259_));
            // All parts share one consumer, so they are written in a single batch.
            for (var part : parts) renderPart(part, entity, partial, pose, consumer, light);
            pose.m_85849_();
        }
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }

    private static void renderPart(Part part, com.evtenia.twodoors.entity.Structure entity,
                                   float partial, PoseStack pose, VertexConsumer consumer, int light) {
        float filmed = entity.sceneTick(partial);
        // A keyframed part before its visibleFrom tick is skipped together with its whole subtree,
        // since children are drawn inside this call.
        if (!part.frames.isEmpty() && filmed < part.visibleFrom) return;
        // Everything pushed here also applies to the children, which are drawn before the matching
        // pop.
        pose.m_85836_(); pose.m_252880_(part.pivot[0], part.pivot[1], part.pivot[2]);
        if (!part.frames.isEmpty()) {
            // Interpolate between the two keyframes around the current scene tick.
            float frame = Mth.m_14036_(filmed - part.start, 0F, part.frames.size() - 1);
            int index = (int) frame;
            // Copies the stored frame first so that lerp does not overwrite the cached matrix.
            var matrix = new Matrix4f(part.frames.get(index))
                .lerp(part.frames.get(Math.min(index + 1, part.frames.size() - 1)), frame - index);
            // Normals are multiplied by the inverse transpose of the upper 3x3 so they stay
            // perpendicular to faces under non-uniform scale.
            pose.m_252931_(matrix); pose.m_85850_().m_252943_().mul(new Matrix3f(matrix).invert().transpose());
            // Light is sampled at the point (0, lightProbe, 0) moved by the keyframe matrix and
            // offset from the entity position; this light is also passed down to the children.
            var probe = matrix.transformPosition(new Vector3f(0F, part.lightProbe, 0F));
            light = LevelRenderer.m_109541_(entity.m_9236_(), BlockPos.m_274561_(
                entity.m_20185_() + probe.x, entity.m_20186_() + probe.y, entity.m_20189_() + probe.z));
        }
        // Rotates about X, then Y, then Z, skipping any zero angle.
        rotate(pose, part.rotation[0], part.rotation[1], part.rotation[2]);
        for (var motion : part.motion) {
            double cycle = entity.cycle(partial, motion.period, motion.phase);
            // Spin types scale the cycle linearly while the others follow a sine over one full
            // turn; with base 0 and amplitude 10, a cycle of 0.25 gives 2.5 for a spin and 10
            // otherwise.
            float value = (float) (motion.base + motion.amplitude * (
                motion.type.startsWith("spin_") ? cycle : Math.sin(cycle * Math.PI * 2D)
            ));
            // Motions compound in list order, and an unrecognized type adds nothing.
            switch (motion.type) {
                case "rotate_x", "spin_x" -> pose.m_252781_(Axis.f_252529_.m_252977_(value));
                case "rotate_y", "spin_y" -> pose.m_252781_(Axis.f_252436_.m_252977_(value));
                case "rotate_z", "spin_z" -> pose.m_252781_(Axis.f_252403_.m_252977_(value));
                case "translate_x" -> pose.m_252880_(value, 0F, 0F);
                case "translate_y" -> pose.m_252880_(0F, value, 0F);
                case "translate_z" -> pose.m_252880_(0F, 0F, value);
            }
        }
        var transform = pose.m_85850_();
        // Every vertex is fully opaque with no overlay; emissive vertices use full-bright 0xF000F0
        // instead of the sampled light.
        for (var v : part.vertices)
            consumer.m_252986_(transform.m_252922_(), v.x, v.y, v.z).m_85950_(v.r, v.g, v.b, 1F).m_7421_(v.u, v.v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(v.emissive ? 0xF000F0 : light).m_252939_(transform.m_252943_(), v.nx, v.ny, v.nz).m_5752_();
        // Children inherit this part's accumulated transform and its possibly re-sampled light.
        for (var child : part.children) renderPart(child, entity, partial, pose, consumer, light);
        pose.m_85849_();
    }

    private static void rotate(PoseStack pose, float x, float y, float z) {
        if (x != 0F) pose.m_252781_(Axis.f_252529_.m_252977_(x));
        if (y != 0F) pose.m_252781_(Axis.f_252436_.m_252977_(y));
        if (z != 0F) pose.m_252781_(Axis.f_252403_.m_252977_(z));
    }

    private static void ensureModels() {
        // The flag is set before any I/O, so an exception below still leaves baking marked as
        // done.
        if (loaded) return; loaded = true;
        var client = Minecraft.m_91087_();
        try (var reader = new InputStreamReader(
            client.m_91098_().m_215593_(DATA).m_215507_(), StandardCharsets.UTF_8
        )) {
            var document = JsonParser.parseReader(reader).getAsJsonObject();
            if (document.get("format_version").getAsInt() != 1) throw new IOException("Unsupported moving structure format");
            // The living giant comes from its own file and is inserted under "living_giant",
            // replacing any entry of that name in the main document.
            try (var nativeData = new InputStreamReader(client.m_91098_().m_215593_(
                new ResourceLocation("twodoors", "model_data/living_giant.json")).m_215507_(), StandardCharsets.UTF_8)) {
                document.getAsJsonObject("models").add("living_giant", JsonParser.parseReader(nativeData).getAsJsonObject());
            }
            // Quad caches keyed by block state and shared across every model in this bake:
            // per-face lists for cullable faces and a single list for direction-free quads.
            var faceQuads = new HashMap<BlockState, Map<Direction, List<BakedQuad>>>();
            var generalQuads = new HashMap<BlockState, List<BakedQuad>>();
            for (var entry : document.getAsJsonObject("models").entrySet()) {
                // Insertion order follows the JSON, so roots and children keep file order; a
                // repeated name replaces the earlier part.
                var parts = new LinkedHashMap<String, Part>();
                var parents = new HashMap<String, String>();
                for (var element : entry.getValue().getAsJsonObject().getAsJsonArray("parts")) {
                    var data = element.getAsJsonObject();
                    var cells = new ArrayList<Cell>();
                    var solids = new HashSet<Grid>();
                    for (var cellElement : data.getAsJsonArray("cells")) {
                        var cell = cellElement.getAsJsonObject();
                        // Looks up the block by id and starts from its default state, then applies
                        // any "state" properties over it.
                        BlockState state = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(
                            cell.get("block").getAsString())).m_49966_();
                        if (cell.has("state"))
                            for (var property : cell.getAsJsonObject("state").entrySet())
                                state = withProperty(state, property.getKey(), property.getValue().getAsString());
                        float[] pos = numbers(cell.getAsJsonArray("pos")), size = numbers(cell.getAsJsonArray("size"));
                        // A cell counts as solid only if it is exactly one unit in every axis and
                        // the state passes the solidity check at the origin of an empty block
                        // getter.
                        boolean solid = size[0] == 1F && size[1] == 1F && size[2] == 1F
                            && state.m_60804_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_);
                        var parsed = new Cell(pos, size, state, solid,
                            cell.has("emissive") && cell.get("emissive").getAsBoolean(),
                            cell.has("shade") ? cell.get("shade").getAsFloat() : 1F);
                        // Solid cells are indexed by their quantized position so that neighbours
                        // can be found when faces are culled.
                        cells.add(parsed); if (solid) solids.add(Grid.of(pos[0], pos[1], pos[2]));
                    }
                    var vertices = new ArrayList<Vertex>();
                    // A non-solid cell keeps all six face lists; a solid cell checks the neighbour
                    // exactly one unit away along each face direction, regardless of size.
                    for (var cell : cells) {
                        var directions = faceQuads.computeIfAbsent(cell.state, state -> {
                            var result = new EnumMap<Direction, List<BakedQuad>>(Direction.class);
                            var baked = client.m_91289_().m_110910_(state);
                            for (var direction : Direction.values())
                                result.put(direction, List.copyOf(baked.m_213637_(state, direction, RandomSource.m_216335_(0L))));
                            return result;
                        });
                        // Faces touching another full solid cell of the same part are culled.
                        for (var direction : Direction.values())
                            if (!cell.solid || !solids.contains(Grid.of(cell.pos[0] + direction.m_122429_(),
                                cell.pos[1] + direction.m_122430_(), cell.pos[2] + direction.m_122431_())))
                                append(vertices, cell, directions.get(direction));
                        // Quads with no face direction are always kept.
                        append(vertices, cell, generalQuads.computeIfAbsent(cell.state, state ->
                            List.copyOf(client.m_91289_().m_110910_(state).m_213637_(state, null, RandomSource.m_216335_(0L)))));
                    }
                    var motion = new ArrayList<Motion>();
                    for (var element2 : data.getAsJsonArray("motion")) {
                        var value = element2.getAsJsonObject();
                        // Type, amplitude, period, phase and base are all required, and period is
                        // raised to at least 1; a missing key aborts the whole bake.
                        motion.add(new Motion(value.get("type").getAsString(), value.get("amplitude").getAsDouble(),
                            Math.max(1, value.get("period").getAsInt()), value.get("phase").getAsInt(), value.get("base").getAsDouble()));
                    }
                    var frames = new ArrayList<Matrix4f>();
                    if (data.has("frames")) for (var frame : data.getAsJsonArray("frames"))
                        frames.add(new Matrix4f().set(numbers(frame.getAsJsonArray())));
                    String name = data.get("name").getAsString();
                    // The children list is left mutable so the linking pass below can fill it;
                    // "pivot" and "rotation" are required three-value arrays.
                    parts.put(name, new Part(numbers(data.getAsJsonArray("pivot")), numbers(data.getAsJsonArray("rotation")),
                        List.copyOf(motion), List.copyOf(vertices), new ArrayList<>(), List.copyOf(frames),
                        data.has("start") ? data.get("start").getAsInt() : 0,
                        data.has("visibleFrom") ? data.get("visibleFrom").getAsInt() : 0,
                        data.has("lightProbe") ? data.get("lightProbe").getAsFloat() : 0F));
                    // "parent" must be present, but a JSON null marks a root.
                    if (!data.get("parent").isJsonNull()) parents.put(name, data.get("parent").getAsString());
                }
                var roots = new ArrayList<Part>();
                // Linking runs after all parts are read, so a child may appear before its parent;
                // an unknown parent name aborts the bake.
                for (var part : parts.entrySet()) {
                    var parent = parents.get(part.getKey());
                    if (parent == null) roots.add(part.getValue());
                    else if (parts.containsKey(parent)) parts.get(parent).children.add(part.getValue());
                    else throw new IOException("Missing structure parent " + parent);
                }
                MODELS.put(entry.getKey(), List.copyOf(roots));
            }
        } catch (Exception error) {
            // Models stored before the failure stay usable, later ones stay absent, and no retry
            // happens until the next reload.
            LogUtils.getLogger().error("Failed to bake articulated block structures", error);
        }
    }

    private static void append(List<Vertex> output, Cell cell, List<BakedQuad> quads) {
        for (var quad : quads) {
            // Tinted quads take their color from the block color handler for this state; untinted
            // ones use white.
            int tint = quad.m_111304_() ? Minecraft.m_91087_().m_91298_()
                .m_92577_(cell.state, null, null, quad.m_111305_()) : 0xFFFFFF;
            float r = (tint >> 16 & 255) / 255F, g = (tint >> 8 & 255) / 255F, b = (tint & 255) / 255F;
            // Vertex data holds four vertices, so the stride is a quarter of the array; within a
            // stride, ints 0 to 2 are position, 3 is packed color and 4 to 5 are UV.
            int[] source = quad.m_111303_(); int stride = source.length / 4;
            // One face normal for the whole quad is shared by all four vertices.
            var normal = quad.m_111306_();
            for (int index = 0; index < 4; index++) {
                // The packed vertex color stores red in the low byte, the reverse of the tint's
                // layout, so the channels are read in opposite order.
                int offset = index * stride; int rgb = source[offset + 3];
                output.add(new Vertex(
                    cell.pos[0] + Float.intBitsToFloat(source[offset]  ) * cell.size[0],
                    cell.pos[1] + Float.intBitsToFloat(source[offset + 1]) * cell.size[1],
                    cell.pos[2] + Float.intBitsToFloat(source[offset + 2]) * cell.size[2],
                    Float.intBitsToFloat(source[offset + 4]), Float.intBitsToFloat(source[offset + 5]),
                    normal.m_122429_(), normal.m_122430_(), normal.m_122431_(),
                    cell.shade * r * (rgb & 255) / 255F, cell.shade * g * (rgb >> 8 & 255) / 255F,
                    cell.shade * b * (rgb >> 16 & 255) / 255F, cell.emissive));
            }
        }
    }

    /**
     * Throws on an unknown property name or an unparsable value, which aborts the entire bake.
     */
    private static BlockState withProperty(BlockState state, String name, String value) {
        Property<?> property = state.m_60734_().m_49965_().m_61081_(name);
        if (property == null) throw new IllegalArgumentException("Unknown property " + name + " on " + state);
        Optional<? extends Comparable<?>> parsed = property.m_6215_(value);
        if (parsed.isEmpty()) throw new IllegalArgumentException("Invalid block property value " + value);
        // The wildcard property and value cannot be matched by the compiler, so both are cast to
        // one type variable to satisfy the setter's signature.
        return state.m_61124_(uncheckedProperty(property), uncheckedValue(parsed.get()));
    }
    @SuppressWarnings("unchecked") private static <T extends Comparable<T>> Property<T> uncheckedProperty(Property<?> property) {
        return (Property<T>) property;
    }
    @SuppressWarnings("unchecked") private static <T extends Comparable<T>> T uncheckedValue(Comparable<?> value) {
        return (T) value;
    }

    /**
     * Reads any JSON array of numbers into floats, keeping its length.
     */
    private static float[] numbers(JsonArray source) {
        var result = new float[source.size()];
        for (int i = 0; i < result.length; i++) result[i] = source.get(i).getAsFloat();
        return result;
    }

    // Cell position quantized to 1/1024 so float coordinates can be compared as keys.
    private record Grid(int x, int y, int z) {
        static Grid of(float x, float y, float z) {
            // Example: 0.5 becomes 512, while 0.0004 and 0 both round to 0 and count as the same
            // cell.
            return new Grid(Math.round(x * 1024F), Math.round(y * 1024F), Math.round(z * 1024F));
        }
    }
    /**
     * pos and size are read as three-value arrays; size scales the block's unit quads before pos
     * shifts them.
     */
    private record Cell(float[] pos, float[] size, BlockState state, boolean solid, boolean emissive, float shade) {}
    private record Motion(String type, double amplitude, int period, int phase, double base) {}
    /**
     * Positions are already in part space, and colors carry tint, vertex color and shade
     * multiplied together.
     */
    private record Vertex(float x, float y, float z, float u, float v, float nx, float ny, float nz,
                          float r, float g, float b, boolean emissive) {}
    /**
     * pivot and rotation are three values each; start offsets the keyframe timeline, and
     * visibleFrom matters only when frames is non-empty.
     */
    private record Part(float[] pivot, float[] rotation, List<Motion> motion, List<Vertex> vertices,
                        List<Part> children, List<Matrix4f> frames, int start, int visibleFrom,
                        float lightProbe) {}

    @Mod.EventBusSubscriber(modid = "twodoors", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class Events {
        @SubscribeEvent public static void register(EntityRenderersEvent.RegisterRenderers event) {
            // Binds this renderer to the moving-structure entity type.
            event.registerEntityRenderer(com.evtenia.twodoors.Doors.MOVING_STRUCTURE.get(), Structure::new);
        }
        @SubscribeEvent public static void reload(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener((ResourceManagerReloadListener) manager -> {
                // Clears every cache together, so the next draw rebakes against the reloaded
                // resources.
                loaded = false; MODELS.clear(); FAILED_REPLACEMENTS.clear(); Diorama.clear();
            });
        }
    }
}
