// Plain stand-in for Minecraft 1.20.1's MobEffectInstance: only the members this mod calls.
package net.minecraft.world.effect;

/**
 * Tick here never applies the effect or runs onExpiry, unlike Minecraft's.
 */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect) { this(effect, 0, 0); }
    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this.effect = effect; this.duration = duration; this.amplifier = amplifier; }

    /** getEffect() */
    public MobEffect m_19544_() { return effect; }
    /** getDuration() */
    public int m_19557_() { return duration; }
    /** tick(entity, onExpiry): counts down one tick; false once it has run out (-1 lasts for ever) */
    public boolean m_19552_(net.minecraft.world.entity.LivingEntity entity, Runnable onExpiry) { return duration == -1 || --duration > 0; }
}
