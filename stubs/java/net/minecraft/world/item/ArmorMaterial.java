// Plain stand-in for Minecraft 1.20.1's ArmorMaterial: only the members this mod calls.
package net.minecraft.world.item;

public interface ArmorMaterial {
    /** getDurabilityForType(Type) / getDefenseForType(Type) */
    int m_266425_(ArmorItem.Type type);
    int m_7366_(ArmorItem.Type type);
    /** getName() / getToughness() / getKnockbackResistance() */
    String m_6082_();
    float m_6651_();
    float m_6649_();
}
