// Plain stand-in for Forge 47's IForgeRegistry: only the members this mod calls.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    ResourceKey<Registry<V>> getRegistryKey();
    void register(String key, V value);
    void register(ResourceLocation key, V value);
    boolean containsKey(ResourceLocation key);
    /** The entry, or the default entry (null without one) when absent. */
    V getValue(ResourceLocation key);
    ResourceLocation getKey(V value);
}
