// Plain stand-in for Minecraft 1.20.1's SavedData: only the members this mod calls.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/** World data kept as NBT in the world's data folder; saved when dirty. */
public abstract class SavedData {
    private boolean dirty;

    /** save(tag) */
    public abstract CompoundTag m_7176_(CompoundTag tag);
    /** setDirty() */
    public void m_77762_() { m_77760_(true); }
    /** setDirty(dirty) */
    public void m_77760_(boolean dirty) { this.dirty = dirty; }
    /** isDirty() */
    public boolean m_77764_() { return dirty; }
    /** save(file): writes {"data": ..., "DataVersion": ...} gzipped when dirty */
    public void m_77757_(File file) {
        if (!dirty) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", 3465);
        try {
            file.getParentFile().mkdirs();
            NbtIo.m_128944_(root, file);
        } catch (IOException e) {
            // A write failure is thrown here and leaves the data dirty, where Minecraft logs the
            // error and still clears the flag.
            throw new java.io.UncheckedIOException("Could not save data " + this, e);
        }
        m_77760_(false);
    }
}
