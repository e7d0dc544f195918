// Plain stand-in for Forge 47's ModelEvent: custom geometry loaders (mod bus).
package net.minecraftforge.client.event;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.model.geometry.IGeometryLoader;
import net.minecraftforge.client.model.geometry.IUnbakedGeometry;
import net.minecraftforge.eventbus.api.Event;

public abstract class ModelEvent extends Event {
    public static class RegisterGeometryLoaders extends ModelEvent {
        private final Map<ResourceLocation, IGeometryLoader<?>> loaders;
        private final String namespace;

        public RegisterGeometryLoaders(Map<ResourceLocation, IGeometryLoader<?>> loaders, String namespace) {
            this.loaders = loaders;
            this.namespace = namespace;
        }

        /** Registers a loader under <mod id>:name. */
        public <T extends IUnbakedGeometry<T>> void register(String name, IGeometryLoader<T> loader) {
            // The namespace is whatever string was handed to the event's constructor, whereas
            // Forge takes it from the mod that is currently loading.
            ResourceLocation key = new ResourceLocation(namespace, name);
            if (loaders.putIfAbsent(key, loader) != null) throw new IllegalStateException("Geometry loader already registered: " + key);
        }
    }
}
