// Plain stand-in for Minecraft 1.20.1's GroundPathNavigation: only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    /**
     * These flags are only stored; with no path finding they change nothing. In Minecraft they
     * steer the node evaluator.
     */
    private boolean canOpenDoors, canPassDoors = true;

    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    /** setCanOpenDoors(boolean) / canOpenDoors() */
    public void m_26477_(boolean open) { canOpenDoors = open; }
    public boolean m_26576_() { return canOpenDoors; }
    /** setCanPassDoors(boolean) */
    public void m_148214_(boolean pass) { canPassDoors = pass; }
}
