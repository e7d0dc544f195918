// Plain stand-in for Minecraft 1.20.1's ParticleType: only the members this mod calls.
package net.minecraft.core.particles;

/**
 * Has no abstract codec method in this stub, so an empty anonymous subclass compiles here, unlike
 * in Minecraft.
 */
public abstract class ParticleType<T extends ParticleOptions> {
    /** overrideLimiter: whether far players see it too (unused here) */
    protected ParticleType(boolean overrideLimiter) {}
}
