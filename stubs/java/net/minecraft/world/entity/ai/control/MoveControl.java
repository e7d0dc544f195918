// Plain stand-in for Minecraft 1.20.1's MoveControl: only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }

    protected final Mob f_24974_;
    protected double f_24975_, f_24976_, f_24977_, f_24978_;
    protected Operation f_24981_ = Operation.WAIT;

    public MoveControl(Mob mob) { this.f_24974_ = mob; }

    /** hasWanted() */
    public boolean m_24995_() { return f_24981_ == Operation.MOVE_TO; }
    /** getSpeedModifier() */
    public double m_24999_() { return f_24978_; }
    /** setWantedPosition(x, y, z, speed) */
    public void m_6849_(double x, double y, double z, double speed) {
        f_24975_ = x; f_24976_ = y; f_24977_ = z; f_24978_ = speed;
        f_24981_ = Operation.MOVE_TO;
    }
    /** getWantedX/Y/Z() */
    public double m_25000_() { return f_24975_; }
    public double m_25001_() { return f_24976_; }
    public double m_25002_() { return f_24977_; }

    /**
     * tick(): a push straight toward the wanted point, jumping onto a block in the way. The mob's speed (the modifier times
     * its movement speed) is its forward input, less the 2% every input loses, applied as a player's walking speed is: times
     * that speed on the ground, times 0.02 in the air; travel's friction then slows the motion, so on the ground a mob
     * settles at 0.98 s² / (1 - 0.546) blocks a tick.
     */
    public void m_8126_() {
        // Only MOVE_TO acts here. Minecraft's tick also carries out STRAFE and JUMPING, and moves
        // the mob by setting its speed and forward input, not its velocity.
        if (f_24981_ != Operation.MOVE_TO) return;
        f_24981_ = Operation.WAIT;
        double dx = f_24975_ - f_24974_.m_20185_(), dy = f_24976_ - f_24974_.m_20186_(), dz = f_24977_ - f_24974_.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal < 1.0E-4) return;
        f_24974_.m_146922_(LookControl.turn(f_24974_.m_146908_(), (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0), 90.0F));
        f_24974_.m_5618_(f_24974_.m_146908_());
        double speed = f_24978_ * f_24974_.m_21133_(Attributes.f_22279_);
        double push = 0.98 * speed * (f_24974_.m_20096_() ? speed : 0.02);
        Vec3 v = f_24974_.m_20184_();
        double vy = v.f_82480_;
        // Minecraft compares the squared horizontal distance with max(1, width) and checks the
        // block shape at the mob's feet, not horizontalCollision, then jumps through the jump
        // control.
        boolean blocked = f_24974_.f_19862_ || dy > f_24974_.m_274421_() && horizontal < Math.max(1.0, f_24974_.m_20205_());
        if (blocked && f_24974_.m_20096_()) vy = 0.42;
        f_24974_.m_20334_(v.f_82479_ + dx / horizontal * push, vy, v.f_82481_ + dz / horizontal * push);
    }

    protected static float rotlerp(float from, float to, float max) { return from + Mth.m_14036_(Mth.m_14177_(to - from), -max, max); }
}
