// Plain stand-in for Minecraft 1.20.1's LookControl: only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob f_24937_;
    protected float f_24938_, f_24939_;
    protected int f_186068_;
    protected double f_24941_, f_24942_, f_24943_;

    public LookControl(Mob mob) { this.f_24937_ = mob; }

    /** setLookAt(Vec3-like x, y, z) with the mob's own turn limits */
    public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, f_24937_.m_8187_(), f_24937_.m_8132_()); }
    /** setLookAt(Entity) */
    public void m_148051_(Entity entity) { m_24946_(entity.m_20185_(), eyeY(entity), entity.m_20189_()); }
    /** setLookAt(Entity, yMaxRotSpeed, xMaxRotAngle) */
    public void m_24960_(Entity entity, float yMax, float xMax) { m_24950_(entity.m_20185_(), eyeY(entity), entity.m_20189_(), yMax, xMax); }
    /** setLookAt(x, y, z, yMaxRotSpeed, xMaxRotAngle) */
    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        f_24941_ = x; f_24942_ = y; f_24943_ = z;
        f_24938_ = yMax; f_24939_ = xMax;
        f_186068_ = 2;
    }
    private static double eyeY(Entity entity) { return entity instanceof LivingEntity ? entity.m_20188_() : (entity.m_20191_().f_82289_ + entity.m_20191_().f_82292_) / 2.0; }

    /** tick(): turns the head toward the wanted point, or back to the body */
    public void m_8128_() {
        // Minecraft's tick also resets the pitch for mobs that ask for it, and keeps the head
        // within getMaxHeadYRot of the body while the mob is navigating. Neither happens here.
        if (f_186068_ > 0) {
            f_186068_--;
            double dx = f_24941_ - f_24937_.m_20185_(), dy = f_24942_ - f_24937_.m_20188_(), dz = f_24943_ - f_24937_.m_20189_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dx) > 1.0E-5 || Math.abs(dz) > 1.0E-5) f_24937_.f_20885_ = turn(f_24937_.f_20885_, (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0), f_24938_);
            if (Math.abs(dy) > 1.0E-5 || horizontal > 1.0E-5) f_24937_.m_146926_(turn(f_24937_.m_146909_(), (float) -Math.toDegrees(Math.atan2(dy, horizontal)), f_24939_));
        } else {
            f_24937_.f_20885_ = turn(f_24937_.f_20885_, f_24937_.f_20883_, 10.0F);
        }
    }
    /** isLookingAtTarget() */
    public boolean m_186069_() { return f_186068_ > 0; }
    /** getWantedX/Y/Z() */
    public double m_24969_() { return f_24941_; }
    public double m_24970_() { return f_24942_; }
    public double m_24971_() { return f_24943_; }

    protected static float turn(float from, float to, float max) { return from + Mth.m_14036_(Mth.m_14177_(to - from), -max, max); }
}
