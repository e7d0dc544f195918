/*
 * Bakes every named block model from Blocks into quads at model load and serves them per block
 * through model data. bake turns each model's cells into lists of BakedQuads with the model's
 * textures, keyed by name. At render time getQuads reads the MODEL_CELL key from the block's
 * ModelData and returns the list for that name and cell index, so this one baked model covers
 * every such block.
 */
package com.evtenia.twodoors.client;

import com.evtenia.twodoors.Building;
import com.evtenia.twodoors.world.Blocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.IDynamicBakedModel;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.geometry.IGeometryBakingContext;
import net.minecraftforge.client.model.geometry.IUnbakedGeometry;
import net.minecraftforge.client.model.pipeline.QuadBakingVertexConsumer;

public final class Geometry implements IUnbakedGeometry<Geometry> {
    @Override public BakedModel bake(IGeometryBakingContext context, ModelBaker baker, Function<Material, TextureAtlasSprite> sprites, ModelState state, ItemOverrides overrides, ResourceLocation location) {
        Map<String, List<List<BakedQuad>>> models = new HashMap<>(); TextureAtlasSprite particle = null;
        for (String name : Blocks.NAMES) {
            Blocks.Model model = Blocks.model(name);
            // Texture paths become sprite ids by dropping "textures/" and ".png", so
            // ns:textures/block/x.png becomes ns:block/x on the atlas.
            List<TextureAtlasSprite> textures = model.textures().stream().map(t -> sprites.apply(new Material(TextureAtlas.f_118259_, new ResourceLocation(t.m_135827_(), t.m_135815_().replace("textures/", "").replace(".png", ""))))).toList();
            // The particle sprite is the first texture of the first name in Blocks.NAMES.
            if (particle == null) { particle = textures.get(0); }
            List<List<BakedQuad>> quads = new ArrayList<>();
            for (Blocks.Cell cell : model.cells()) {
                // A fresh consumer per cell collects finished quads into out, untinted, shaded and
                // without ambient occlusion.
                List<BakedQuad> out = new ArrayList<>(); QuadBakingVertexConsumer quad = new QuadBakingVertexConsumer(out::add); quad.setTintIndex(-1); quad.setShade(true); quad.setHasAmbientOcclusion(false);
                for (Blocks.Quad face : cell.quads()) {
                    // Sprite and direction are set before the face's vertices because the consumer
                    // applies them to the quad it is building.
                    TextureAtlasSprite texture = textures.get(face.texture()); float[] normal = face.normal(); quad.setSprite(texture); quad.setDirection(Direction.m_122372_(normal[0], normal[1], normal[2]));
                    for (float[] v : face.vertices()) {
                        // Stored UVs in 0 to 1 are scaled by 16 for the sprite lookup, so u 0.5
                        // lands on the sprite's middle.
                        quad.m_5483_(v[0], v[1], v[2]).m_6122_(255, 255, 255, 255).m_7421_(texture.m_118367_(v[3] * 16), texture.m_118393_(v[4] * 16))
                                .m_7120_(0, 0).m_5601_(normal[0], normal[1], normal[2]).m_5752_();
                    }
                }
                // Cells keep their order, so a cell's position here is the index MODEL_CELL
                // carries.
                quads.add(List.copyOf(out));
            }
            models.put(name, List.copyOf(quads));
        }
        return new Baked(Map.copyOf(models), particle);
    }

    public record Baked(Map<String, List<List<BakedQuad>>> models, TextureAtlasSprite particle) implements IDynamicBakedModel {
        @Override
        public List<BakedQuad> getQuads(BlockState s, Direction side, RandomSource random, ModelData data, RenderType layer) {
            // All quads come only from the null-side query, so no face is culled against
            // neighbours.
            if (side != null) { return List.of(); }
            Building.ModelCell key = data.get(Building.MODEL_CELL);
            if (key == null) { return List.of(); }
            List<List<BakedQuad>> cells = models.get(key.name());
            // Unknown names and out-of-range indices draw nothing; index 3 on a three-cell model
            // gives an empty list.
            return cells == null || key.index() < 0 || key.index() >= cells.size() ? List.of() : cells.get(key.index());
        }
        /**
         * One render type is used whatever the state or data.
         */
        @Override public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) { return ChunkRenderTypeSet.of(RenderType.m_110463_()); }
        @Override public boolean m_7541_() { return false; }
        @Override public boolean m_7539_() { return true; }
        @Override public boolean m_7547_() { return true; }
        @Override public boolean m_7521_() { return false; }
        @Override public TextureAtlasSprite m_6160_() { return particle; }
        @Override public ItemTransforms m_7442_() { return ItemTransforms.f_111786_; }
        @Override public ItemOverrides m_7343_() { return ItemOverrides.f_111734_; }
    }
}
