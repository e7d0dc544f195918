// Plain stand-in for Minecraft 1.20.1's ArmorMaterials: only the members this mod calls.
package net.minecraft.world.item;

public enum ArmorMaterials implements ArmorMaterial {
    /**
     * Only leather exists here, while the game also lists chainmail, iron, gold, diamond, turtle
     * and netherite.
     */
    LEATHER("leather", 5, new int[] { 1, 3, 2, 1 });

    private final String name;
    private final int durabilityMultiplier;
    private final int[] defense;

    ArmorMaterials(String name, int durabilityMultiplier, int[] defense) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.defense = defense;
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        int base = switch (type) { case HELMET -> 11; case CHESTPLATE -> 16; case LEGGINGS -> 15; case BOOTS -> 13; };
        return base * durabilityMultiplier;
    }
    @Override
    public int m_7366_(ArmorItem.Type type) { return defense[type.ordinal()]; }
    @Override
    public String m_6082_() { return name; }
    @Override
    public float m_6651_() { return 0.0F; }
    @Override
    public float m_6649_() { return 0.0F; }
}
