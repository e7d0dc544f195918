/*
 * Reads a block structure from an NBT resource and bakes each block's model quads, plus hand-built
 * faces for water blocks, into one flat list of Vertex records. Each render replays that list
 * through a VertexConsumer. The list is built lazily on the first render after class load or after
 * clear, and is then reused unchanged. Block x and z are shifted by -18.5 while y is kept, so a
 * block at x = 18 spans -0.5 to 0.5.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/// Block structure loaded from NBT and baked once into a flat vertex list.
final class Miniature {
    /**
     * Resource in the twodoors namespace; if it cannot be read, bake throws IllegalStateException
     * and mesh stays null, so every later render tries again and throws again.
     */
    private static final ResourceLocation DATA =
            new ResourceLocation("twodoors", "model_data/final_miniature.nbt");

    /**
     * Baked, immutable vertex list; null means it has not been built yet.
     */
    private static List<Vertex> mesh;

    /**
     * Drops the baked list so the next render re-reads the NBT and bakes again.
     */
    static void clear() {
        mesh = null;
    }

    static void render(PoseStack matrices, MultiBufferSource vertexConsumers) {
        if (mesh == null) mesh = bake();
        // One consumer serves the whole mesh; the water sprite is also looked up from
        // TextureAtlas.f_118259_.
        VertexConsumer consumer = vertexConsumers.m_6299_(
                Screen.surface(TextureAtlas.f_118259_));
        // The pose is read once: its m_252922_ matrix is applied to every position and its
        // m_252943_ matrix to every normal.
        PoseStack.Pose entry = matrices.m_85850_();
        for (Vertex vertex : mesh) {
            // Each vertex is emitted with alpha 1, a fixed overlay value and the constant
            // 15728880; tint and shade were already multiplied into r, g, b during baking.
            consumer.m_252986_(entry.m_252922_(), vertex.x, vertex.y, vertex.z)
                    .m_85950_(vertex.r, vertex.g, vertex.b, 1F)
                    .m_7421_(vertex.u, vertex.v)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880)
                    .m_252939_(entry.m_252943_(), vertex.nx, vertex.ny, vertex.nz)
                    .m_5752_();
        }
    }

    /**
     * Works in two phases: it reads the whole NBT into a position-to-state map, then walks that
     * map emitting faces. The map must be complete first because face culling looks up neighbours
     * in it.
     */
    private static List<Vertex> bake() {
        Minecraft client = Minecraft.m_91087_();
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        List<Vertex> vertices = new ArrayList<>();

        try (var input = client.m_91098_().m_215593_(DATA).m_215507_()) {
            CompoundTag data = NbtIo.m_128939_(input);
            List<BlockState> palette = new ArrayList<>();
            // List type 10 is the NBT compound tag; each palette entry becomes a BlockState, and
            // its list index is what the block entries refer to.
            for (Tag tag : data.m_128437_("palette", 10)) {
                palette.add(NbtUtils.m_247651_(
                        BuiltInRegistries.f_256975_.m_255303_(),
                        (CompoundTag) tag));
            }
            for (Tag tag : data.m_128437_("blocks", 10)) {
                CompoundTag block = (CompoundTag) tag;
                // pos is an NBT int list (type 3) of x, y, z; state is a palette index. A later
                // entry at the same position replaces the earlier one in the map.
                ListTag pos = block.m_128437_("pos", 3);
                blocks.put(
                        new BlockPos(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2)),
                        palette.get(block.m_128451_("state")));
            }
        } catch (IOException exception) {
            throw new IllegalStateException(
                    "Unable to read original final miniature", exception);
        }

        // Quads are cached per BlockState, not per position, so the seed from m_60726_ comes from
        // whichever position with that state the HashMap iteration reaches first, and every other
        // copy reuses it.
        Map<BlockState, Map<Direction, List<BakedQuad>>> sided = new HashMap<>();
        Map<BlockState, List<BakedQuad>> unsided = new HashMap<>();
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState state = entry.getValue();
            // solid is tested at the block's own position and gates the neighbour-based culling
            // below.
            boolean solid = state.m_60804_(EmptyBlockGetter.INSTANCE, pos);
            // Blocks matching Blocks.f_49990_ skip the model path entirely and get the hand-built
            // water faces instead.
            if (state.m_60713_(Blocks.f_49990_)) {
                water(vertices, pos, blocks);
                continue;
            }
            // States whose render shape is not MODEL contribute no quads at all.
            if (state.m_60799_() != RenderShape.MODEL) continue;
            var model = client.m_91289_().m_110910_(state);
            Map<Direction, List<BakedQuad>> directions =
                    sided.computeIfAbsent(state, candidate -> {
                        Map<Direction, List<BakedQuad>> result =
                                new EnumMap<>(Direction.class);
                        for (Direction direction : Direction.values()) {
                            result.put(direction, model.m_213637_(
                                    state, direction,
                                    RandomSource.m_216335_(state.m_60726_(pos))));
                        }
                        return result;
                    });
            // A missing neighbour defaults to the default state of Blocks.f_50016_, so faces on
            // the structure's edge are kept unless that state passes the check.
            for (Direction direction : Direction.values()) {
                BlockState neighbor = blocks.getOrDefault(pos.m_121945_(direction),
                        Blocks.f_50016_.m_49966_());
                // A face is dropped only when this block and its neighbour both pass m_60804_. Two
                // such blocks side by side emit nothing between them, but one next to a failing
                // block still emits that face.
                if (solid && neighbor.m_60804_(
                        EmptyBlockGetter.INSTANCE, pos.m_121945_(direction))) continue;
                // Two adjacent Blocks.f_50058_ blocks also hide their shared face, even when
                // neither passes the solid test.
                if (state.m_60713_(Blocks.f_50058_)
                        && neighbor.m_60713_(Blocks.f_50058_)) continue;
                append(vertices, pos, state, directions.get(direction));
            }
            // Quads with a null direction are always appended and are never culled.
            append(vertices, pos, state, unsided.computeIfAbsent(state,
                    candidate -> model.m_213637_(
                            state, null,
                            RandomSource.m_216335_(state.m_60726_(pos)))));
        }
        // Copied into an immutable list, so render always iterates a fixed mesh.
        return List.copyOf(vertices);
    }

    /**
     * Unpacks each quad's int data into four Vertex records, multiplying tint and per-vertex shade
     * into a single colour.
     */
    private static void append(
            List<Vertex> vertices, BlockPos position,
            BlockState state, List<BakedQuad> quads) {
        for (BakedQuad quad : quads) {
            // Tinted quads take their colour from m_92577_, called with a null level and position;
            // untinted quads use white, 0xffffff.
            int tint = quad.m_111304_()
                    ? Minecraft.m_91087_().m_91298_().m_92577_(
                            state, null, null, quad.m_111305_())
                    : 0xffffff;
            Direction normal = quad.m_111306_();
            int[] data = quad.m_111303_();
            // The array holds four vertices back to back, so stride is the int count per vertex.
            // Ints 0–2 are read as position floats, int 3 as packed shade bytes, and ints 4–5 as
            // UV floats.
            int stride = data.length / 4;
            for (int vertex = 0; vertex < 4; vertex++) {
                int offset = vertex * stride;
                int shade = data[offset + 3];
                // Each channel is tint byte × shade byte / 65025 (255 × 255). Tint 0xffffff with a
                // low shade byte of 204 gives red 255 × 204 / 65025 = 0.8. Red pairs the tint's
                // high byte with the shade's low byte, so the two are packed in opposite byte
                // order.
                vertices.add(new Vertex(
                        position.m_123341_() - 18.5F + Float.intBitsToFloat(data[offset]),
                        position.m_123342_() + Float.intBitsToFloat(data[offset + 1]),
                        position.m_123343_() - 18.5F
                                + Float.intBitsToFloat(data[offset + 2]),
                        Float.intBitsToFloat(data[offset + 4]),
                        Float.intBitsToFloat(data[offset + 5]),
                        ((tint >> 16) & 255) * (shade & 255) / 65025F,
                        ((tint >> 8) & 255) * ((shade >> 8) & 255) / 65025F,
                        (tint & 255) * ((shade >> 16) & 255) / 65025F,
                        normal.m_122429_(), normal.m_122430_(),
                        normal.m_122431_()));
            }
        }
    }

    /**
     * Emits one axis-aligned quad for each exposed face of a water block, using the water_still
     * sprite and a fixed blue colour instead of a model.
     */
    private static void water(
            List<Vertex> vertices, BlockPos position,
            Map<BlockPos, BlockState> blocks) {
        TextureAtlasSprite sprite = Minecraft.m_91087_()
                .m_91258_(TextureAtlas.f_118259_)
                .apply(new ResourceLocation("minecraft", "block/water_still"));
        float originX = position.m_123341_() - 18.5F;
        float y = position.m_123342_();
        float originZ = position.m_123343_() - 18.5F;
        for (Direction direction : Direction.values()) {
            BlockState neighbor = blocks.getOrDefault(
                    position.m_121945_(direction), Blocks.f_50016_.m_49966_());
            // A face is skipped when the neighbour is also water or passes m_60804_, so the inside
            // of a pool emits nothing.
            if (neighbor.m_60713_(Blocks.f_49990_)
                    || neighbor.m_60804_(
                            EmptyBlockGetter.INSTANCE, position.m_121945_(direction))) {
                continue;
            }
            // Corners are unit-cube offsets in a fixed winding per face. The top face sits at 0.88
            // rather than 1, while the side faces still reach height 1.
            float[][] corners = switch (direction) {
                case UP -> new float[][] {
                    {0, 0.88F, 0}, {0, 0.88F, 1}, {1, 0.88F, 1}, {1, 0.88F, 0}
                };
                case DOWN -> new float[][] {
                    {0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}
                };
                case NORTH -> new float[][] {
                    {0, 0, 0}, {0, 1, 0}, {1, 1, 0}, {1, 0, 0}
                };
                case SOUTH -> new float[][] {
                    {1, 0, 1}, {1, 1, 1}, {0, 1, 1}, {0, 0, 1}
                };
                case WEST -> new float[][] {
                    {0, 0, 1}, {0, 1, 1}, {0, 1, 0}, {0, 0, 0}
                };
                case EAST -> new float[][] {
                    {1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {1, 0, 1}
                };
            };
            // For u, vertices 0 and 1 take m_118409_ and vertices 2 and 3 take m_118410_. For v,
            // vertices 0 and 3 take m_118412_ and vertices 1 and 2 take m_118411_.
            for (int vertex = 0; vertex < 4; vertex++) {
                vertices.add(new Vertex(
                        originX + corners[vertex][0],
                        y + corners[vertex][1],
                        originZ + corners[vertex][2],
                        vertex < 2 ? sprite.m_118409_() : sprite.m_118410_(),
                        vertex == 0 || vertex == 3
                                ? sprite.m_118412_() : sprite.m_118411_(),
                        0.25F, 0.46F, 0.89F,
                        direction.m_122429_(), direction.m_122430_(),
                        direction.m_122431_()));
            }
        }
    }

    private Miniature() {
    }

    /**
     * A baked vertex: position before the pose transform, atlas UV, colour channels in 0–1, and
     * the face normal.
     */
    private record Vertex(
            float x, float y, float z, float u, float v,
            float r, float g, float b, float nx, float ny, float nz) {
    }
}
