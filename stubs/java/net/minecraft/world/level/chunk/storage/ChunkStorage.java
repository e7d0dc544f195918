// Plain stand-in for Minecraft 1.20.1's ChunkStorage: only the members this mod calls.
package net.minecraft.world.level.chunk.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** Reads and writes one level's saved tag (gzip NBT), upgrading what it reads. */
public class ChunkStorage {
    /** The data version this stand-in writes (1.20.1). */
    public static final int CURRENT_VERSION = 3465;
    private final Path file;

    public ChunkStorage(Path file) { this.file = file; }

    /** The saved tag, null when there is none. */
    public CompoundTag read() throws IOException { return Files.exists(file) ? NbtIo.m_128937_(file) : null; }

    /** write(tag) */
    public void write(CompoundTag tag) throws IOException {
        Files.createDirectories(file.getParent());
        Path tmp = file.resolveSibling(file.getFileName() + "_new");
        NbtIo.m_128944_(tag, tmp);
        Files.move(tmp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * upgradeChunkTag(levelKey, storage, tag, generatorKey): brings a saved tag to the current data version,
     * in place (the upgrade context is put in the tag while it runs), and returns it.
     */
    public CompoundTag m_188288_(ResourceKey<Level> levelKey, Supplier<DimensionDataStorage> storage, CompoundTag tag, Optional<ResourceKey<?>> generatorKey) {
        int version = tag.m_128425_("DataVersion", 99) ? tag.m_128451_("DataVersion") : -1;
        // No data fixers run: an older tag keeps its contents unchanged and only gets the new
        // DataVersion, unlike Minecraft, which converts it through its DataFixer.
        if (version < CURRENT_VERSION) {
            CompoundTag context = new CompoundTag();
            context.m_128359_("dimension", levelKey.m_135782_().toString());
            generatorKey.ifPresent(k -> context.m_128359_("generator", k.m_135782_().toString()));
            tag.m_128365_("__context", context);
            tag.m_128473_("__context");
        }
        tag.m_128405_("DataVersion", CURRENT_VERSION);
        return tag;
    }
}
