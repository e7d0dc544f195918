// Plain stand-in for Minecraft 1.20.1's ParticleTypes: only the constants this mod uses, registered under minecraft:<name>.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.m_122965_(BuiltInRegistries.f_257034_, new ResourceLocation(name), type);
    }

    /** The bright drifting particle (id chosen by this stand-in). */
    public static final SimpleParticleType f_123744_ = register("end_rod", new SimpleParticleType(false));
    /** The keeper-arrival burst particle (id chosen by this stand-in). */
    public static final SimpleParticleType f_123756_ = register("particle_123756", new SimpleParticleType(true));
    /** The appearance puff particle (id chosen by this stand-in). */
    public static final SimpleParticleType f_123759_ = register("particle_123759", new SimpleParticleType(false));
    /** SMOKE */
    public static final SimpleParticleType f_123762_ = register("smoke", new SimpleParticleType(false));
    /** BLOCK */
    public static final ParticleType<BlockParticleOption> f_123794_ = register("block", new ParticleType<BlockParticleOption>(false) {});
}
