// Plain stand-in for Minecraft 1.20.1's AttributeInstance: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) { this.attribute = attribute; this.baseValue = baseValue; }

    /** getAttribute() */
    public Attribute m_22099_() { return attribute; }
    /** getBaseValue() / setBaseValue(double) */
    public double m_22115_() { return baseValue; }
    public void m_22100_(double value) { baseValue = value; }
    /** getValue(): the base value kept in the attribute's range (no modifiers in the stand-in) */
    public double m_22135_() { return attribute.m_6740_(baseValue); }
}
