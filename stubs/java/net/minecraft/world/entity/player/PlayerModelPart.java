// Plain stand-in for Minecraft 1.20.1's PlayerModelPart: only the members this mod calls.
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
    CAPE("cape"), JACKET("jacket"), LEFT_SLEEVE("left_sleeve"), RIGHT_SLEEVE("right_sleeve"), LEFT_PANTS_LEG("left_pants_leg"), RIGHT_PANTS_LEG("right_pants_leg"), HAT("hat");

    private final String id;

    PlayerModelPart(String id) { this.id = id; }

    /** getBit() / getMask() / getId() */
    public int m_36446_() { return ordinal(); }
    public int m_36445_() { return 1 << ordinal(); }
    public String m_36447_() { return id; }
}
