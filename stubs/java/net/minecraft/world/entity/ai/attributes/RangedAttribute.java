// Plain stand-in for Minecraft 1.20.1's RangedAttribute: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.util.Mth;

public class RangedAttribute extends Attribute {
    private final double min, max;

    /**
     * The bounds are not checked here. Minecraft's constructor throws when min exceeds max or when
     * the default lies outside them.
     */
    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue);
        this.min = min;
        this.max = max;
    }

    /** getMinValue() / getMaxValue() */
    public double m_147362_() { return min; }
    public double m_147363_() { return max; }
    @Override
    public double m_6740_(double value) { return Double.isNaN(value) ? min : Mth.m_14008_(value, min, max); }
}
