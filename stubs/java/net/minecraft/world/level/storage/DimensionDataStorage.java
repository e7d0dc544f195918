// Plain stand-in for Minecraft 1.20.1's DimensionDataStorage: only the members this mod calls.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** The SavedData of one level, each in {@code <folder>/<name>.dat}. */
public class DimensionDataStorage {
    private final File folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File folder) { this.folder = folder; }

    /** computeIfAbsent(load, create, name): the cached data, else the saved file loaded, else new */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = m_164858_(load, name);
        if (data != null) return data;
        data = create.get();
        cache.put(name, data);
        return data;
    }
    /** get(load, name): the cached data, else the saved file loaded, else null */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        File file = new File(folder, name + ".dat");
        if (!file.exists()) return null;
        try {
            // The saved tag is loaded as it is, unlike Minecraft, which first upgrades it by its
            // DataVersion.
            T data = load.apply(NbtIo.m_128937_(file).m_128469_("data"));
            cache.put(name, data);
            return data;
        } catch (IOException e) {
            // A read failure throws here, where Minecraft logs the error and returns null, so
            // computeIfAbsent would then make new data.
            throw new java.io.UncheckedIOException("Error loading saved data: " + name, e);
        }
    }
    /** set(name, data) */
    public void m_164855_(String name, SavedData data) { cache.put(name, data); }
    /** save(): writes every dirty data */
    public void m_78151_() { cache.forEach((name, data) -> data.m_77757_(new File(folder, name + ".dat"))); }
}
