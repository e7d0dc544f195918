// Plain stand-in for Minecraft 1.20.1's Projectile: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    /** ownerUUID, cachedOwner (a mixin shadows both) */
    private UUID f_37244_;
    private Entity f_150163_;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    /** setOwner(Entity) */
    public void m_5602_(Entity owner) {
        f_37244_ = owner == null ? null : owner.m_20148_();
        f_150163_ = owner;
    }
    /** getOwner(): the cached owner, or the one found by UUID in the server levels */
    public Entity m_19749_() {
        if (f_150163_ != null && !f_150163_.m_213877_()) return f_150163_;
        if (f_37244_ != null && m_9236_() instanceof ServerLevel level) {
            f_150163_ = level.m_8791_(f_37244_);
            return f_150163_;
        }
        return null;
    }

    /** shoot(x, y, z, velocity, inaccuracy) */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).m_82541_().m_82520_((f_19796_.m_188501_() * 2.0 - 1.0) * 0.0075 * inaccuracy, (f_19796_.m_188501_() * 2.0 - 1.0) * 0.0075 * inaccuracy, (f_19796_.m_188501_() * 2.0 - 1.0) * 0.0075 * inaccuracy).m_82490_(velocity);
        m_20256_(v);
        m_146922_((float) Math.toDegrees(Math.atan2(v.f_82479_, v.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(v.f_82480_, Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_))));
    }
    /** shootFromRotation(shooter, pitch, yaw, roll, velocity, inaccuracy) */
    public void m_37251_(Entity shooter, float pitch, float yaw, float roll, float velocity, float inaccuracy) {
        double r = Math.PI / 180.0;
        double x = -Math.sin(yaw * r) * Math.cos(pitch * r), y = -Math.sin((pitch + roll) * r), z = Math.cos(yaw * r) * Math.cos(pitch * r);
        m_6686_(x, y, z, velocity, inaccuracy);
        Vec3 s = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(s.f_82479_, shooter.m_20096_() ? 0.0 : s.f_82480_, s.f_82481_));
    }
    /** onHit(HitResult) */
    protected void m_6532_(HitResult hit) {
        if (hit instanceof EntityHitResult entityHit) m_5790_(entityHit);
        else if (hit instanceof BlockHitResult blockHit) m_8060_(blockHit);
    }
    /** onHitEntity / onHitBlock */
    protected void m_5790_(EntityHitResult hit) {}
    protected void m_8060_(BlockHitResult hit) {}
    /** canHitEntity(Entity) */
    protected boolean m_5603_(Entity target) {
        if (target.m_5833_() || !target.m_6084_() || !target.m_6087_()) return false;
        Entity owner = m_19749_();
        // Unlike the game, which keeps skipping the owner and anything riding the same vehicle
        // until the projectile has moved clear of the owner, this stub skips only the owner itself
        // and only for the first two ticks.
        return owner == null || f_19797_ > 1 || owner != target;
    }

    @Override
    protected void m_7380_(CompoundTag tag) { if (f_37244_ != null) tag.m_128362_("Owner", f_37244_); }
    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) { f_37244_ = tag.m_128342_("Owner"); f_150163_ = null; }
    }
}
