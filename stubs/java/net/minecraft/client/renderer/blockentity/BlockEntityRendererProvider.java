// Plain stand-in for Minecraft 1.20.1's BlockEntityRendererProvider: builds a block entity renderer from the shared context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    /** create(context) */
    BlockEntityRenderer<T> m_173570_(Context context);

    /**
     * Unlike Minecraft's Context, this one holds no BlockEntityRenderDispatcher and has no getter
     * for it.
     */
    class Context {
        private final BlockRenderDispatcher blockRenderDispatcher;
        private final ItemRenderer itemRenderer;
        private final EntityRenderDispatcher entityRenderer;
        private final EntityModelSet modelSet;
        private final Font font;

        public Context(BlockRenderDispatcher blockRenderDispatcher, ItemRenderer itemRenderer, EntityRenderDispatcher entityRenderer, EntityModelSet modelSet, Font font) {
            this.blockRenderDispatcher = blockRenderDispatcher;
            this.itemRenderer = itemRenderer;
            this.entityRenderer = entityRenderer;
            this.modelSet = modelSet;
            this.font = font;
        }

        /** getBlockRenderDispatcher() */
        public BlockRenderDispatcher m_173584_() { return blockRenderDispatcher; }
        /** getEntityRenderer() */
        public EntityRenderDispatcher m_234447_() { return entityRenderer; }
        /** getItemRenderer() */
        public ItemRenderer m_234448_() { return itemRenderer; }
        /** getModelSet() */
        public EntityModelSet m_173585_() { return modelSet; }
        /** bakeLayer(layer) */
        public ModelPart m_173582_(ModelLayerLocation layer) { return modelSet.m_171103_(layer); }
        /** getFont() */
        public Font m_173586_() { return font; }
    }
}
