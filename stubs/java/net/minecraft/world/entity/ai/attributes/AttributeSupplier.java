// Plain stand-in for Minecraft 1.20.1's AttributeSupplier: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) { this.values = Map.copyOf(values); }

    /** builder() */
    public static Builder m_22244_() { return new Builder(); }
    /** getValue(Attribute) */
    public double m_22245_(Attribute attribute) {
        Double value = values.get(attribute);
        if (value == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return value;
    }
    /** hasAttribute(Attribute) */
    public boolean m_22258_(Attribute attribute) { return values.containsKey(attribute); }
    /** The attributes this supplier gives. */
    public Set<Attribute> attributes() { return values.keySet(); }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder() {}
        /** Forge: a builder starting from another supplier. */
        public Builder(AttributeSupplier from) { values.putAll(from.values); }

        /** add(Attribute): at its default */
        public Builder m_22266_(Attribute attribute) { return m_22268_(attribute, attribute.m_22082_()); }
        /** add(Attribute, double) */
        public Builder m_22268_(Attribute attribute, double value) { values.put(attribute, value); return this; }
        /** build() */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}
