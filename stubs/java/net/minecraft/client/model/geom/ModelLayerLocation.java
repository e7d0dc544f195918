// Plain stand-in for Minecraft 1.20.1's ModelLayerLocation: names one baked model layer.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
    /** getModel() */
    public ResourceLocation m_171123_() { return model; }
    /** getLayer() */
    public String m_171124_() { return layer; }

    @Override
    public String toString() { return model + "#" + layer; }
}
