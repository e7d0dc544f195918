// Plain stand-in for Minecraft 1.20.1's TagKey: interned; members come from a plain rule on the entry's id (no tag data files).
package net.minecraft.tags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private static final Map<String, TagKey<?>> VALUES = new ConcurrentHashMap<>();
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private volatile Predicate<ResourceLocation> members = id -> false;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { this.registry = registry; this.location = location; }

    /** create(registryKey, location) */
    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return (TagKey<T>) VALUES.computeIfAbsent(registry.m_135782_() + " / " + location, k -> new TagKey<>(registry, location));
    }
    /** A tag whose members are the ids the rule accepts (plain stand-in for tag data). */
    static <T> TagKey<T> of(ResourceKey<? extends Registry<T>> registry, String name, Predicate<ResourceLocation> rule) {
        TagKey<T> tag = m_203882_(registry, new ResourceLocation(name));
        tag.members = rule;
        return tag;
    }

    /** registry() */
    public ResourceKey<? extends Registry<T>> f_203867_() { return registry; }
    /** location() */
    public ResourceLocation f_203868_() { return location; }
    /** Whether the entry with that id is in this tag. */
    public boolean contains(ResourceLocation id) { return id != null && members.test(id); }
    @Override public String toString() { return "TagKey[" + registry.m_135782_() + " / " + location + "]"; }
}
