// Plain stand-in for Minecraft 1.20.1's EquipmentSlot: only the members this mod calls.
package net.minecraft.world.entity;

/**
 * Hand and armor slots both count their indices from zero, so lookups must split on type before
 * using the index.
 */
public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0, "mainhand"), OFFHAND(Type.HAND, 1, "offhand"), FEET(Type.ARMOR, 0, "feet"), LEGS(Type.ARMOR, 1, "legs"), CHEST(Type.ARMOR, 2, "chest"), HEAD(Type.ARMOR, 3, "head");

    public enum Type { HAND, ARMOR }

    private final Type type;
    private final int index;
    private final String name;

    EquipmentSlot(Type type, int index, String name) { this.type = type; this.index = index; this.name = name; }

    /** getType() */
    public Type m_20743_() { return type; }
    /** getIndex() */
    public int m_20749_() { return index; }
    /** getName() */
    public String m_20751_() { return name; }
    /** isArmor() */
    public boolean m_254934_() { return type == Type.ARMOR; }
    /** byName(String) */
    public static EquipmentSlot m_20747_(String name) {
        for (EquipmentSlot slot : values()) if (slot.name.equals(name)) return slot;
        throw new IllegalArgumentException("Invalid slot '" + name + "'");
    }
}
