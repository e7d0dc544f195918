// Plain stand-in for Minecraft 1.20.1's Property: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    /**
     * No equals or hashCode here, so properties compare by identity, unlike Minecraft, which
     * compares name and value class.
     */
    protected Property(String name, Class<T> clazz) { this.name = name; this.clazz = clazz; }

    /** getName() */
    public String m_61708_() { return name; }
    /** getValueClass() */
    public Class<T> m_61709_() { return clazz; }
    /** getPossibleValues(), in a fixed order */
    public abstract List<T> m_6908_();
    /** getName(value) */
    public abstract String m_6940_(T value);
    /** getValue(name) */
    public Optional<T> m_6215_(String value) {
        for (T t : m_6908_()) if (m_6940_(t).equals(value)) return Optional.of(t);
        return Optional.empty();
    }
    @Override public String toString() { return getClass().getSimpleName() + "{name=" + name + ", values=" + m_6908_() + "}"; }
}
