// Plain stand-in for Minecraft 1.20.1's HumanoidArm: only the members this mod calls.
package net.minecraft.world.entity;

/**
 * Each arm maps to its opposite.
 */
public enum HumanoidArm {
    LEFT, RIGHT;

    /** getOpposite() */
    public HumanoidArm m_20828_() { return this == LEFT ? RIGHT : LEFT; }
}
