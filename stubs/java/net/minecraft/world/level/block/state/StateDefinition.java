// Plain stand-in for Minecraft 1.20.1's StateDefinition: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

/** Every combination of the owner's property values, built once; states are indexed in mixed radix. */
public class StateDefinition<O, S extends StateHolder<O, S>> {
    public interface Factory<O, S extends StateHolder<O, S>> { S create(O owner, StateDefinition<O, S> definition, int index, Map<Property<?>, Comparable<?>> values); }

    private final O owner;
    private final List<Property<?>> properties;
    private final Map<String, Property<?>> byName = new LinkedHashMap<>();
    private final int[] strides;
    private final List<S> states;

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner; this.properties = properties;
        strides = new int[properties.size()];
        int count = 1;
        // Properties keep their insertion order here, so the last one added varies fastest; the
        // game sorts them by name, so its state order and indices differ.
        for (int i = properties.size() - 1; i >= 0; i--) { strides[i] = count; count *= properties.get(i).m_6908_().size(); }
        for (Property<?> p : properties) byName.put(p.m_61708_(), p);
        List<S> list = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (int i = 0; i < properties.size(); i++) {
                List<?> all = properties.get(i).m_6908_();
                values.put(properties.get(i), (Comparable<?>) all.get(index / strides[i] % all.size()));
            }
            list.add(factory.create(owner, this, index, Collections.unmodifiableMap(values)));
        }
        states = Collections.unmodifiableList(list);
    }

    /** any(): the first state */
    public S m_61090_() { return states.get(0); }
    /** getPossibleStates() */
    public List<S> m_61056_() { return states; }
    /** getOwner() */
    public O m_61091_() { return owner; }
    /** getProperties() */
    public Collection<Property<?>> m_61092_() { return Collections.unmodifiableList(properties); }
    /** getProperty(name), null when absent */
    public Property<?> m_61081_(String name) { return byName.get(name); }

    S neighbour(int index, Property<?> property, Object value) {
        int i = properties.indexOf(property);
        List<?> all = property.m_6908_();
        int to = all.indexOf(value);
        if (to < 0) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        int from = index / strides[i] % all.size();
        return states.get(index + (to - from) * strides[i]);
    }

    @Override public String toString() { return "StateDefinition{block=" + owner + ", properties=" + byName.keySet() + "}"; }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) { this.owner = owner; }

        /** add(properties...) */
        public Builder<O, S> m_61104_(Property<?>... add) {
            for (Property<?> p : add) {
                // Only duplicate names are refused here; the game's builder also refuses
                // properties with fewer than two values and names made of anything but lowercase
                // letters, digits and underscores.
                if (properties.containsKey(p.m_61708_())) throw new IllegalArgumentException(owner + " has duplicate property " + p.m_61708_());
                properties.put(p.m_61708_(), p);
            }
            return this;
        }
        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, new ArrayList<>(properties.values()), factory);
        }
    }
}
