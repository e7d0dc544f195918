// Plain stand-in for Forge 47's MissingMappingsEvent: saved ids of one registry that are no longer registered.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    private final ResourceKey<? extends Registry<?>> key;
    private final List<Mapping<?>> mappings;

    /** Fired by whoever loads saved ids, once per registry with missing ones; read each Mapping's getTarget() after. */
    public MissingMappingsEvent(ResourceKey<? extends Registry<?>> key, IForgeRegistry<?> registry, Collection<Mapping<?>> missed) {
        // The registry argument is ignored here, whereas Forge keeps it so listeners can read the
        // event's registry.
        this.key = key;
        this.mappings = List.copyOf(missed);
    }

    /** The missing mappings of registryKey in the given namespace (empty for another registry). */
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        List<Mapping<T>> out = getAllMappings(registryKey);
        out.removeIf(m -> !m.getKey().m_135827_().equals(namespace));
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getAllMappings(ResourceKey<? extends Registry<T>> registryKey) {
        List<Mapping<T>> out = new ArrayList<>();
        if (key.equals(registryKey)) for (Mapping<?> m : mappings) out.add((Mapping<T>) m);
        return out;
    }

    public static class Mapping<T> {
        private final ResourceLocation key;
        private T target;

        /**
         * The registry argument is dropped in this stub, unlike Forge's Mapping, which keeps its
         * registry.
         */
        public Mapping(IForgeRegistry<T> registry, ResourceLocation key) { this.key = key; }

        public ResourceLocation getKey() { return key; }

        /** Loads the saved id as target from now on. */
        public void remap(T target) { this.target = target; }

        /** The remap target, or null when no listener remapped this id. */
        public T getTarget() { return target; }
    }
}
