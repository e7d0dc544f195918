// Plain stand-in for Minecraft 1.20.1's BakedModel with Forge's model-data extension.
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {
    /** getQuads(state, side, random) */
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);
    /** useAmbientOcclusion() */
    boolean m_7541_();
    /** isGui3d() */
    boolean m_7539_();
    /** usesBlockLight() */
    boolean m_7547_();
    /** isCustomRenderer() */
    boolean m_7521_();
    /** getParticleIcon() */
    TextureAtlasSprite m_6160_();
    /** getTransforms() */
    ItemTransforms m_7442_();
    /** getOverrides() */
    ItemOverrides m_7343_();

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType) { return m_213637_(state, side, random); }

    /**
     * Always solid here, where Forge's default asks ItemBlockRenderTypes for the block state's
     * layers.
     */
    default ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) { return ChunkRenderTypeSet.of(RenderType.m_110451_()); }

    default ModelData getModelData(net.minecraft.world.level.BlockAndTintGetter level, net.minecraft.core.BlockPos pos, BlockState state, ModelData data) { return data; }
}
