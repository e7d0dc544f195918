// Plain stand-in for Minecraft 1.20.1's GameType: only the members this mod calls.
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    /** getId() */
    public int m_46392_() { return ordinal(); }
    /** getName() */
    public String m_46405_() { return name().toLowerCase(Locale.ROOT); }
    /** isCreative() */
    public boolean m_46408_() { return this == CREATIVE; }
    /** isSurvival() */
    public boolean m_46409_() { return this == SURVIVAL || this == ADVENTURE; }
    /** isBlockPlacingRestricted() */
    public boolean m_46407_() { return this == ADVENTURE || this == SPECTATOR; }
    /** byId(id) */
    public static GameType m_46393_(int id) { return id >= 0 && id < values().length ? values()[id] : SURVIVAL; }
    /** byName(name) */
    public static GameType m_46400_(String name) {
        for (GameType t : values()) if (t.m_46405_().equals(name)) return t;
        return SURVIVAL;
    }
}
