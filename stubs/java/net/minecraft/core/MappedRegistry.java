// Plain stand-in for Minecraft 1.20.1's MappedRegistry, also Forge 47's IForgeRegistry for the same entries.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

public class MappedRegistry<T> implements Registry<T>, IForgeRegistry<T>, HolderLookup.RegistryLookup<T> {
    private final ResourceKey<Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<ResourceLocation, ResourceLocation> aliases = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    /** A registry whose lookups of absent ids give the entry under defaultKey, like the game's defaulted ones. */
    @SuppressWarnings("unchecked")
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        this.key = (ResourceKey<Registry<T>>) key;
        this.defaultKey = defaultKey;
    }

    /** Adds an entry; an id or value registered twice is an error, like the game's. */
    @Override public void register(ResourceLocation id, T value) {
        // There is no frozen check, so entries can be added at any time, while Minecraft's
        // registry refuses registration once it is frozen.
        if (byLocation.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.m_135782_());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.m_135782_());
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
        byLocation.put(id, holder);
        byValue.put(value, holder);
        byId.add(value);
    }
    @Override public void register(String id, T value) { register(new ResourceLocation(id), value); }

    /** Forge's addAlias(from, to): lookups of the old id find the entry under the new one (a remapped id). */
    public void addAlias(ResourceLocation from, ResourceLocation to) { if (!from.equals(to)) aliases.put(from, to); }

    private Map<ResourceLocation, Holder.Reference<T>> entries() {
        BuiltInRegistries.bootstrap();
        return byLocation;
    }
    private Holder.Reference<T> entry(ResourceLocation id) {
        Holder.Reference<T> h = entries().get(id);
        for (int i = 0; h == null && id != null && aliases.containsKey(id) && i < 16; i++) h = byLocation.get(id = aliases.get(id));
        return h;
    }
    private T defaultValue() {
        Holder.Reference<T> h = defaultKey == null ? null : entries().get(defaultKey);
        return h == null ? null : h.m_203334_();
    }

    public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
    /**
     * This gives null for an unknown value even when a default key is set, while Minecraft's
     * defaulted registries return the default key.
     */
    public ResourceLocation m_7981_(T value) { entries(); Holder.Reference<T> h = byValue.get(value); return h == null ? null : h.m_205785_().m_135782_(); }
    public Optional<ResourceKey<T>> m_7854_(T value) { entries(); return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::m_205785_); }
    public T m_7745_(ResourceLocation id) { Holder.Reference<T> h = id == null ? null : entry(id); return h == null ? defaultValue() : h.m_203334_(); }
    public Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(entry(id)).map(Holder.Reference::m_203334_); }
    public boolean m_7804_(ResourceLocation id) { return entry(id) != null; }
    public boolean m_142003_(ResourceKey<T> k) { return k.m_211136_().equals(key.m_135782_()) && m_7804_(k.m_135782_()); }
    public Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(entries().keySet()); }
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) { return m_142003_(k) ? Optional.of(entry(k.m_135782_())) : Optional.empty(); }
    public HolderLookup.RegistryLookup<T> m_255303_() { return this; }
    public Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> k) { return m_203636_(k); }
    @Override public Iterator<T> iterator() { entries(); return Collections.unmodifiableList(byId).iterator(); }

    public ResourceKey<Registry<T>> getRegistryKey() { return key; }
    public boolean containsKey(ResourceLocation id) { return m_7804_(id); }
    public T getValue(ResourceLocation id) { return m_7745_(id); }
    public ResourceLocation getKey(T value) { return m_7981_(value); }
    @Override public String toString() { return "Registry[" + key.m_135782_() + " (" + byId.size() + ")]"; }
}
