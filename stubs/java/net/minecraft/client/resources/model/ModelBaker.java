// Plain stand-in for Minecraft 1.20.1's ModelBaker: bakes other models by name.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public interface ModelBaker {
    /** bake(location, state) */
    BakedModel m_245240_(ResourceLocation location, ModelState state);
}
