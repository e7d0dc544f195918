// Plain stand-in for Minecraft 1.20.1's MobEffects: only the constants this mod uses, registered under minecraft:<name>.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MobEffects {
    private static MobEffect register(String name, MobEffect effect) { return Registry.m_122965_(BuiltInRegistries.f_256974_, new ResourceLocation(name), effect); }

    /** BLINDNESS */
    public static final MobEffect f_19610_ = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23));
    /** DARKNESS */
    public static final MobEffect f_216964_ = register("darkness", new MobEffect(MobEffectCategory.HARMFUL, 0x292721));
}
