// Plain stand-in for Minecraft 1.20.1's WalkAnimationState: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
    private float speedOld, speed, position;

    /** setSpeed(float) */
    public void m_267771_(float value) { speed = value; }
    /** update(movement, factor): eases the speed toward the movement and advances the cycle */
    public void m_267566_(float movement, float factor) {
        speedOld = speed;
        speed += (movement - speed) * factor;
        position += speed;
    }
    /** speed() / speed(partial) */
    public float m_267731_() { return speed; }
    public float m_267711_(float partial) { return Mth.m_14179_(partial, speedOld, speed); }
    /** position() / position(partial) */
    public float m_267756_() { return position; }
    public float m_267590_(float partial) { return position - speed * (1.0F - partial); }
    /** isMoving() */
    public boolean m_267780_() { return speed > 1.0E-5F; }
}
