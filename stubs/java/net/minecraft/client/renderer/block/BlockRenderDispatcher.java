// Plain stand-in for Minecraft 1.20.1's BlockRenderDispatcher: block models (custom geometry from the block's model file, else the block's shape boxes) and drawing one block.
package net.minecraft.client.renderer.block;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();
    private final Map<BlockState, BakedModel> models = new HashMap<>();
    private final Map<ResourceLocation, BakedModel> custom = new HashMap<>();

    /** getModelRenderer() */
    public ModelBlockRenderer m_110937_() { return modelRenderer; }

    /** Drops the baked models (resource reload). */
    public void clear() {
        models.clear();
        custom.clear();
    }

    /** getBlockModel(state) */
    public BakedModel m_110910_(BlockState state) { return models.computeIfAbsent(state, this::bake); }

    private BakedModel bake(BlockState state) {
        // The game takes the model from its loaded model set. Here it comes from the block's own
        // JSON when a loader is named, and otherwise from the collision-shape boxes with the
        // sprite named after the block.
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        BakedModel loaded = customModel(id);
        if (loaded != null) return loaded;
        TextureAtlasSprite sprite = Minecraft.atlas(TextureAtlas.f_118259_).m_118316_(new ResourceLocation(id.m_135827_(), "block/" + id.m_135815_()));
        return new ShapeModel(state.m_60808_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_).m_83299_(), sprite);
    }

    /** The model named by the block's blockstate file, when that model uses a registered geometry loader. */
    private BakedModel customModel(ResourceLocation block) {
        JsonObject states = json(new ResourceLocation(block.m_135827_(), "blockstates/" + block.m_135815_() + ".json"));
        if (states == null || !states.has("variants")) return null;
        JsonElement variant = states.getAsJsonObject("variants").entrySet().stream().map(Map.Entry::getValue).findFirst().orElse(null);
        if (variant == null) return null;
        if (variant.isJsonArray()) variant = variant.getAsJsonArray().get(0);
        ResourceLocation model = new ResourceLocation(variant.getAsJsonObject().get("model").getAsString());
        if (custom.containsKey(model)) return custom.get(model);
        BakedModel baked = null;
        JsonObject file = json(new ResourceLocation(model.m_135827_(), "models/" + model.m_135815_() + ".json"));
        if (file != null && file.has("loader")) baked = Minecraft.bakeCustom(model, file);
        custom.put(model, baked);
        return baked;
    }

    private static JsonObject json(ResourceLocation path) {
        try (InputStream in = BlockRenderDispatcher.class.getResourceAsStream("/assets/" + path.m_135827_() + "/" + path.m_135815_())) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception bad) {
            return null;
        }
    }

    /** renderSingleBlock(state, pose, buffers, light, overlay) */
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        renderSingleBlock(state, pose, buffers, light, overlay, ModelData.EMPTY, null);
    }

    /** Forge's renderSingleBlock(state, pose, buffers, light, overlay, data, renderType) */
    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay, ModelData data, RenderType renderType) {
        // Shapes other than MODEL draw nothing here; the game draws block-entity-animated blocks
        // through the item renderer.
        if (state.m_60799_() != RenderShape.MODEL) return;
        BakedModel model = m_110910_(state);
        for (RenderType type : model.getRenderTypes(state, RandomSource.m_216335_(42L), data)) {
            // Here a given render type filters the model's types, whereas the game draws every
            // model type into that type's buffer.
            if (renderType != null && renderType != type) continue;
            RenderType sheet = type == RenderType.m_110466_() ? Sheets.m_110792_() : Sheets.m_110790_();
            // The colour is fixed at white, whereas the game tints it with the block's colour
            // handler.
            modelRenderer.renderModel(pose.m_85850_(), buffers.m_6299_(sheet), state, model, 1F, 1F, 1F, light, overlay, data, type);
        }
    }

    /** A block model made of the block shape's boxes, every face with the block's sprite. */
    static final class ShapeModel implements BakedModel {
        private final List<BakedQuad> general = new ArrayList<>();
        private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
        private final TextureAtlasSprite sprite;

        ShapeModel(List<AABB> boxes, TextureAtlasSprite sprite) {
            this.sprite = sprite;
            for (Direction d : Direction.values()) culled.put(d, new ArrayList<>());
            for (AABB box : boxes) {
                for (Direction d : Direction.values()) {
                    BakedQuad quad = face(box, d, sprite);
                    boolean onEdge = switch (d) {
                        case DOWN -> box.f_82289_ <= 0;
                        case UP -> box.f_82292_ >= 1;
                        case NORTH -> box.f_82290_ <= 0;
                        case SOUTH -> box.f_82293_ >= 1;
                        case WEST -> box.f_82288_ <= 0;
                        case EAST -> box.f_82291_ >= 1;
                    };
                    (onEdge ? culled.get(d) : general).add(quad);
                }
            }
        }

        private static BakedQuad face(AABB b, Direction d, TextureAtlasSprite s) {
            float x0 = (float) b.f_82288_, y0 = (float) b.f_82289_, z0 = (float) b.f_82290_, x1 = (float) b.f_82291_, y1 = (float) b.f_82292_, z1 = (float) b.f_82293_;
            float[][] c = switch (d) {
                case DOWN -> new float[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
                case UP -> new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
                case NORTH -> new float[][]{{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
                case SOUTH -> new float[][]{{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
                case WEST -> new float[][]{{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
                case EAST -> new float[][]{{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
            };
            int[] data = new int[BakedQuad.STRIDE * 4];
            float[][] uv = {{0, 0}, {0, 16}, {16, 16}, {16, 0}};
            int normal = (d.m_122429_() * 127 & 255) | (d.m_122430_() * 127 & 255) << 8 | (d.m_122431_() * 127 & 255) << 16;
            for (int i = 0; i < 4; i++) {
                int o = i * BakedQuad.STRIDE;
                data[o] = Float.floatToRawIntBits(c[i][0]);
                data[o + 1] = Float.floatToRawIntBits(c[i][1]);
                data[o + 2] = Float.floatToRawIntBits(c[i][2]);
                data[o + 3] = -1;
                data[o + 4] = Float.floatToRawIntBits(s.m_118367_(uv[i][0]));
                data[o + 5] = Float.floatToRawIntBits(s.m_118393_(uv[i][1]));
                data[o + 7] = normal;
            }
            return new BakedQuad(data, -1, d, s, true);
        }

        @Override
        public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) { return side == null ? general : culled.get(side); }
        @Override public boolean m_7541_() { return true; }
        @Override public boolean m_7539_() { return true; }
        @Override public boolean m_7547_() { return true; }
        @Override public boolean m_7521_() { return false; }
        @Override public TextureAtlasSprite m_6160_() { return sprite; }
        @Override public ItemTransforms m_7442_() { return ItemTransforms.f_111786_; }
        @Override public ItemOverrides m_7343_() { return ItemOverrides.f_111734_; }
    }
}
