// Plain stand-in for Minecraft 1.20.1's Goal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    public enum Flag { MOVE, LOOK, JUMP, TARGET }

    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** canUse() */
    public abstract boolean m_8036_();
    /** canContinueToUse() */
    public boolean m_8045_() { return m_8036_(); }
    /** isInterruptable() */
    public boolean m_6767_() { return true; }
    /** start() / stop() / tick() */
    public void m_8056_() {}
    public void m_8041_() {}
    public void m_8037_() {}
    /** setFlags(EnumSet) / getFlags() */
    public void m_7021_(EnumSet<Flag> set) { flags.clear(); flags.addAll(set); }
    public EnumSet<Flag> m_7684_() { return flags; }
    /** adjustedTickDelay(int) */
    protected int m_183277_(int ticks) { return ticks; }
}
