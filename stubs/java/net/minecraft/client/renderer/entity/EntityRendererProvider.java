// Plain stand-in for Minecraft 1.20.1's EntityRendererProvider: builds an entity renderer from the shared context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** create(context) */
    EntityRenderer<T> m_174009_(Context context);

    class Context {
        private final EntityRenderDispatcher dispatcher;
        private final ItemRenderer itemRenderer;
        private final BlockRenderDispatcher blockRenderDispatcher;
        private final ResourceManager resourceManager;
        private final EntityModelSet modelSet;
        private final Font font;

        public Context(EntityRenderDispatcher dispatcher, ItemRenderer itemRenderer, BlockRenderDispatcher blockRenderDispatcher, ResourceManager resourceManager, EntityModelSet modelSet, Font font) {
            this.dispatcher = dispatcher;
            this.itemRenderer = itemRenderer;
            this.blockRenderDispatcher = blockRenderDispatcher;
            this.resourceManager = resourceManager;
            this.modelSet = modelSet;
            this.font = font;
        }

        /** getEntityRenderDispatcher() */
        public EntityRenderDispatcher m_174022_() { return dispatcher; }
        /** getItemRenderer() */
        public ItemRenderer m_174025_() { return itemRenderer; }
        /** getBlockRenderDispatcher() */
        public BlockRenderDispatcher m_234597_() { return blockRenderDispatcher; }
        /** getResourceManager() */
        public ResourceManager m_174026_() { return resourceManager; }
        /** getModelSet() */
        public EntityModelSet m_174027_() { return modelSet; }
        /** bakeLayer(layer) */
        public ModelPart m_174023_(ModelLayerLocation layer) { return modelSet.m_171103_(layer); }
        /** getFont() */
        public Font m_174028_() { return font; }
    }
}
