// Plain stand-in for Minecraft 1.20.1's Registry: only the members this mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The static register casts to MappedRegistry, so it fails on any other implementation, while
 * Minecraft writes through any writable registry.
 */
public interface Registry<T> extends Iterable<T> {
    /** key() */
    ResourceKey<? extends Registry<T>> m_123023_();
    /** getKey(value), null when absent */
    ResourceLocation m_7981_(T value);
    /** getResourceKey(value) */
    Optional<ResourceKey<T>> m_7854_(T value);
    /** get(location): the default entry (if any) when absent */
    T m_7745_(ResourceLocation id);
    /** getOptional(location) */
    Optional<T> m_6612_(ResourceLocation id);
    /** containsKey(location) */
    boolean m_7804_(ResourceLocation id);
    /** containsKey(key) */
    boolean m_142003_(ResourceKey<T> key);
    /** keySet() */
    Set<ResourceLocation> m_6566_();
    /** getHolder(key) */
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);
    /** asLookup() */
    HolderLookup.RegistryLookup<T> m_255303_();

    /** register(registry, name, value) */
    static <T> T m_122961_(Registry<? super T> registry, String name, T value) { return m_122965_(registry, new ResourceLocation(name), value); }
    /** register(registry, location, value) */
    @SuppressWarnings("unchecked")
    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }
}
