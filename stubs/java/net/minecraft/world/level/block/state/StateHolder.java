// Plain stand-in for Minecraft 1.20.1's StateHolder: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.state.properties.Property;

/** One interned combination of property values; setValue returns the interned neighbour, so == works. */
public abstract class StateHolder<O, S> {
    protected final O f_61112_;
    private final StateDefinition<O, ?> definition;
    private final int index;
    private final Map<Property<?>, Comparable<?>> values;

    protected StateHolder(O owner, StateDefinition<O, ?> definition, int index, Map<Property<?>, Comparable<?>> values) {
        this.f_61112_ = owner; this.definition = definition; this.index = index; this.values = values;
    }

    /** getValue(property); throws when the state has no such property */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + definition.m_61091_());
        return property.m_61709_().cast(v);
    }
    /** getOptionalValue(property) */
    public <T extends Comparable<T>> Optional<T> m_61145_(Property<T> property) {
        Comparable<?> v = values.get(property);
        return v == null ? Optional.empty() : Optional.of(property.m_61709_().cast(v));
    }
    /** hasProperty(property) */
    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }
    /** setValue(property, value) */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) {
        Comparable<?> old = values.get(property);
        if (old == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + definition.m_61091_());
        if (old.equals(value)) return (S) this;
        return (S) definition.neighbour(index, property, value);
    }
    /** setValue(property, value) for a property and value whose types are not known where it is called */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public S m_61124_(Property<?> property, Object value) { return (S) m_61124_((Property) property, (Comparable) value); }
    /** cycle(property): next value in order, wrapping */
    public <T extends Comparable<T>> S m_61122_(Property<T> property) {
        List<T> all = property.m_6908_();
        T next = all.get((all.indexOf(m_61143_(property)) + 1) % all.size());
        return m_61124_(property, next);
    }
    /** getProperties() */
    public Collection<Property<?>> m_61147_() { return values.keySet(); }
    /** getValues() */
    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public String toString() {
        String s = String.valueOf(f_61112_);
        if (values.isEmpty()) return s;
        return s + values.entrySet().stream().map(e -> e.getKey().m_61708_() + "=" + ((Property) e.getKey()).m_6940_((Comparable) e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
