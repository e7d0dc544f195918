// Plain stand-in for Minecraft 1.20.1's PathNavigation: straight moves toward the target, no path finding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected double f_26497_;
    private Vec3 target;
    private Vec3 lastProgressPos = Vec3.f_82478_;
    private int progressTicks;

    public PathNavigation(Mob mob, Level level) { this.f_26494_ = mob; this.f_26495_ = level; }

    /** moveTo(x, y, z, speed): always accepted by the straight walker */
    public boolean m_26519_(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        f_26497_ = speed;
        lastProgressPos = f_26494_.m_20182_();
        progressTicks = 0;
        return true;
    }
    /** moveTo(Entity, speed): toward where the entity stands now */
    public boolean m_5624_(Entity entity, double speed) { return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed); }
    /** stop() */
    public void m_26573_() { target = null; }
    /** isDone() / isInProgress() */
    public boolean m_26571_() { return target == null; }
    public boolean m_26572_() { return target != null; }
    /** getTargetPos() */
    public BlockPos m_26567_() { return target == null ? null : BlockPos.m_274446_(target); }
    /** setSpeedModifier(double) */
    public void m_26517_(double speed) { f_26497_ = speed; }
    /** setCanFloat(boolean) */
    public void m_7008_(boolean canFloat) {}

    /** tick(): asks the move control for a step toward the target; done when reached or stuck */
    public void m_7638_() {
        if (target == null) return;
        double dx = target.f_82479_ - f_26494_.m_20185_(), dz = target.f_82481_ - f_26494_.m_20189_();
        double reach = Math.max(0.5, f_26494_.m_20205_() / 2.0);
        if (dx * dx + dz * dz < reach * reach && Math.abs(target.f_82480_ - f_26494_.m_20186_()) < 1.5) {
            m_26573_();
            return;
        }
        if (++progressTicks >= 100) {
            // A mob counts as stuck here if it moved under 1.5 blocks in 100 ticks, at any speed.
            // Minecraft scales this threshold with the mob's speed.
            if (f_26494_.m_20238_(lastProgressPos) < 2.25) { m_26573_(); return; }
            progressTicks = 0;
            lastProgressPos = f_26494_.m_20182_();
        }
        f_26494_.m_21566_().m_6849_(target.f_82479_, target.f_82480_, target.f_82481_, f_26497_);
    }
}
