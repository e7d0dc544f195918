// Plain stand-in for Forge 47's ModelData: an immutable map of model properties.
package net.minecraftforge.client.model.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());
    private final Map<ModelProperty<?>, Object> properties;

    private ModelData(Map<ModelProperty<?>, Object> properties) { this.properties = properties; }

    public Set<ModelProperty<?>> getProperties() { return properties.keySet(); }

    public boolean has(ModelProperty<?> property) { return properties.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) { return (T) properties.get(property); }

    public Builder derive() { return new Builder(properties); }

    public static Builder builder() { return new Builder(Map.of()); }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> properties;

        private Builder(Map<ModelProperty<?>, Object> start) { this.properties = new HashMap<>(start); }

        /**
         * No check of the value against the property, unlike Forge, whose Builder.with rejects
         * values the property's predicate refuses.
         */
        public <T> Builder with(ModelProperty<T> property, T value) {
            properties.put(property, value);
            return this;
        }

        public ModelData build() { return new ModelData(Map.copyOf(properties)); }
    }
}
