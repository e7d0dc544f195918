// Plain stand-in for Forge 47's IGeometryBakingContext: what a model file says around its custom geometry.
package net.minecraftforge.client.model.geometry;

import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.resources.ResourceLocation;

public interface IGeometryBakingContext {
    String getModelName();
    boolean useAmbientOcclusion();
    boolean useBlockLight();
    boolean isGui3d();
    ItemTransforms getTransforms();
    ResourceLocation getRenderTypeHint();
}
